/*
 * Binds MPublication rows into bookshelf list items through the ViewBinder contract.
 * createViewHolder inflates each row, and bindViewHolder hands the publication to
 * BookViewHolder.bind. bind sets the title, loads the cover with Glide and subscribes to two
 * database flows, one for authors and one for collections. Each bind detaches the observers from
 * the previous bind before adding new ones, so a recycled holder follows only its current
 * publication. Delete choices from the overflow menu and long presses go to the
 * BookActionListener.
 */
package com.lanredor.android.ui.bookshelf

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.ui.base2.ViewBinder
import com.lanredor.android.utils.ScreenUtils
import com.lanredor.android.utils.delegates.viewId
import com.lanredor.android.utils.delegates.context
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import com.bumptech.glide.Glide

class BookshelfAdapter(
    val listener: BookActionListener
) : ViewBinder<MPublication, BookshelfAdapter.BookViewHolder>, CoroutineScope by MainScope() {

    inner class BookViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleView: TextView by viewId(com.lanredor.android.R.id.tv_title)
        private val authorView: TextView by viewId(com.lanredor.android.R.id.tv_author)
        private val coverView: ImageView by viewId(com.lanredor.android.R.id.iv_cover)
        private val moreView: ImageView by viewId(R.id.iv_more)
        private val collectionGroup: ChipGroup by viewId(R.id.chipgroup_collection)
        /**
         * These hold the LiveData from the latest bind so the next bind can detach its observers;
         * the star projection is enough because only removeObservers is called on them.
         */
        private var authorsData: LiveData<*>? = null
        private var collectionsData: LiveData<*>? = null

        fun bind(publication: MPublication) {
            titleView.text = publication.title
            // Both casts throw ClassCastException unless the holder's context is a LifecycleOwner.
            // Removing first keeps an earlier publication's updates from overwriting a recycled
            // row.
            authorsData?.removeObservers(context as LifecycleOwner)
            collectionsData?.removeObservers(context as LifecycleOwner)
            // 作者
            CantookDatabase.getDatabase(context)
                .publicationContributorDao()
                .observeContributorsOfPublication(publication.id)
                .asLiveData()
                .also { authorsData = it }
                .observe(
                    context as LifecycleOwner
                ) {
                    StringBuilder().apply {
                        val size = it.size
                        // Joins names with comma separators, so contributors A, B and C give "A,
                        // B, C". An empty list makes the range 0..-1 empty, which leaves the
                        // author text blank.
                        for (i in 0..size - 1) {
                            if (i > 0) append(", ")
                            val item = it[i]
                            append(item.name)
                        }
                    }.also { authorView.text = it.toString() }
                }
            // 集合
            CantookDatabase.getDatabase(context)
                .publicationCollectionDao()
                .observeCollectionsOfPublication(publication.id)
                .asLiveData()
                .also { collectionsData = it }
                .observe(context as LifecycleOwner) { collections ->
                    collectionGroup.removeAllViews()
                    // A null list leaves the group empty after the clear above; otherwise each
                    // collection becomes one chip, 20dp high.
                    collections?.forEach {
                        Chip(context).apply {
                            text = it.name
                            textSize = 10F
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ScreenUtils.getInstance(this@BookViewHolder.context).dpToPx(20)
                            )
                            gravity = Gravity.CENTER
                        }.also { chip ->
                            collectionGroup.addView(chip)
                            chip.setOnClickListener {
                            }
                        }
                    }
                }
            //封面
            Glide.with(context)
                .load(publication.cover)
                .asBitmap()
                .fitCenter()
                .into(coverView)
            // 其他操作
            moreView.setOnClickListener {
                PopupMenu(context, moreView).apply {
                    menuInflater.inflate(R.menu.menu_book_more, menu)
                    setOnMenuItemClickListener { item ->
                        return@setOnMenuItemClickListener when (item.itemId) {
                            // Deletion is forwarded to the listener, which performs the removal;
                            // returning false reports the menu click as not consumed.
                            R.id.menu_delete -> {
                                listener.onDelete(publication)
                                false
                            }
                            else -> false
                        }
                    }
                    show()
                }
            }
            // The Boolean from onLongClick decides whether the long press counts as consumed.
            itemView.setOnLongClickListener { view ->
                listener.onLongClick(publication)
            }
        }
    }

    override fun areItemsTheSame(oldItem: MPublication, newItem: MPublication): Boolean {
        // Relies on MPublication's equals, so which items count as the same follows that
        // definition.
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: MPublication, newItem: MPublication): Boolean {
        // Items with equal ids compare as equal here even when their other fields differ.
        return oldItem.id == newItem.id
    }

    override fun bindViewHolder(item: MPublication, holder: BookViewHolder) {
        holder.bind(item)
    }

    override fun createViewHolder(parent: ViewGroup): BookViewHolder {
        // Passing false for attachToRoot lets the RecyclerView add the row itself, while the
        // parent still supplies the layout params.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_bookshelf_book, parent, false)
        return BookViewHolder(view)
    }

    /**
     * Implemented by the host to act on row gestures and menu choices.
     */
    interface BookActionListener {
        fun onClick(publication: MPublication)
        fun onLongClick(publication: MPublication): Boolean
        fun onDelete(publication: MPublication)
    }
}
