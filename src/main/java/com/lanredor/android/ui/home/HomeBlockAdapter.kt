/*
 * Binds each PublicationBlock to a home row that shows a title and a horizontal carousel of the
 * block's publications. The row comes from the layout passed to AbstractViewBinder, and
 * createHolder wraps it in a holder that owns its own inner list adapter. bind sets the title from
 * the block type, sends clicks on the title area to HomeBlockListener.onMoreClick, and gives the
 * block's publications to the carousel. Every holder sends publication clicks in its carousel to
 * the same publicationListener.
 */
package com.lanredor.android.ui.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.ui.base2.AbstractViewBinder
import com.lanredor.android.ui.base2.ViewBinderListAdapter
import com.lanredor.android.utils.delegates.viewId
import com.lanredor.android.utils.delegates.getString

class HomeBlockAdapter(
    private val listener: HomeBlockListener,
    private val publicationListener: PublicationBinder.Listener
) : AbstractViewBinder<PublicationBlock, HomeBlockAdapter.HomeBlockViewHolder>(R.layout.item_home_book_block) {

    /**
     * Row identity is the block type alone, so a block whose publications change is treated as the
     * same row with changed contents, not as a new row.
     */
    override fun areItemsTheSame(oldItem: PublicationBlock, newItem: PublicationBlock): Boolean {
        return oldItem.type == newItem.type
    }

    override fun areContentsTheSame(oldItem: PublicationBlock, newItem: PublicationBlock): Boolean {
        // Data-class equality compares both the type and the whole publications list.
        return oldItem == newItem
    }

    override fun createHolder(view: View): HomeBlockViewHolder {
        return HomeBlockViewHolder(view)
    }

    override fun bindViewHolder(
        item: PublicationBlock,
        holder: HomeBlockViewHolder
    ) {
        holder.bind(item)
    }

    interface HomeBlockListener {
        fun onMoreClick(collection: PublicationBlock)
    }

    /**
     * Declared inner so that it can reach the adapter's listener and publicationListener.
     */
    inner class HomeBlockViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleText: TextView by viewId(com.lanredor.android.R.id.tv_title)
        private val titleContainer: View by viewId(R.id.home_title)
        private val moreButton: View by viewId(R.id.btn_more)
        private val recyclerView: RecyclerView by viewId(com.lanredor.android.R.id.recyclerView)
        /**
         * Created once for each holder and reused on every bind; only the list given to it
         * changes.
         */
        private val blockAdapter = ViewBinderListAdapter(
            PublicationBinder(
                PublicationBinder.Layout.CAROUSEL, publicationListener
            )
        )

        init {
            titleContainer.visibility = View.VISIBLE
            moreButton.visibility = View.VISIBLE
            recyclerView.apply {
                visibility = View.VISIBLE
                adapter = blockAdapter
                layoutManager = LinearLayoutManager(context).apply {
                    orientation = LinearLayoutManager.HORIZONTAL
                }
                // Turned off so the horizontal carousel does not join nested scrolling with the
                // scrolling parent.
                isNestedScrollingEnabled = false
                itemAnimator = DefaultItemAnimator().apply {
                    // With change animations off, a changed item is updated in place without a
                    // cross-fade.
                    supportsChangeAnimations = false
                }
            }
        }

        fun bind(item: PublicationBlock) {
            titleText.text = getString(item.type.getTitleRes())
            // Tapping anywhere on the title container reports the whole block to onMoreClick.
            titleContainer.setOnClickListener {
                listener.onMoreClick(item)
            }
            blockAdapter.submitList(item.publications)
        }

    }

}
