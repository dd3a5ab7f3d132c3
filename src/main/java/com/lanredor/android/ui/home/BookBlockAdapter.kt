/*
 * Renders one home-screen block per publication collection. Each block has a header with the shelf
 * title and an optional more button. Its body shows a spinner, an empty notice, a sign-in button,
 * a retry button or a horizontal row of publications, chosen by the collection's status. Each view
 * holder builds its own nested adapter around PublicationAdapter once in init, and refills it on
 * every bind. Taps on more, sign in and retry go to BookBlockListener with the block's bookshelf
 * model, while taps on publications go to the publication listener.
 */
package com.lanredor.android.ui.home

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanredor.android.R
import com.lanredor.android.bean.OPDSBookshelfModel
import com.lanredor.android.ui.base2.AbstractViewBinder
import com.lanredor.android.ui.base2.ViewBinderListAdapter

import kotlin.math.min

class BookBlockAdapter(
    private val listener: BookBlockListener,
    private val publicationListener: PublicationAdapter.Listener,
) : AbstractViewBinder<OpdsPublicationCollection, BookBlockAdapter.BookBlockViewHolder>(R.layout.item_home_book_block) {
    override fun areItemsTheSame(
        oldItem: OpdsPublicationCollection,
        newItem: OpdsPublicationCollection
    ): Boolean {
        // Blocks are matched by bookshelf id, so a status change for the same shelf updates the
        // existing block instead of replacing it.
        return oldItem.opdsBookshelfModel.id == newItem.opdsBookshelfModel.id
    }

    override fun areContentsTheSame(
        oldItem: OpdsPublicationCollection,
        newItem: OpdsPublicationCollection
    ): Boolean {
        // Uses the equals of OpdsPublicationCollection, so any difference it reports causes a
        // rebind.
        return oldItem == newItem
    }

    override fun bindViewHolder(
        item: OpdsPublicationCollection,
        holder: BookBlockViewHolder
    ) {
        holder.bind(item)
    }

    override fun createHolder(view: View): BookBlockViewHolder {
        return BookBlockViewHolder(view)
    }

    inner class BookBlockViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val headerView: View by lazy { itemView.findViewById(R.id.home_title) }
        private val titleView: TextView by lazy { itemView.findViewById(com.lanredor.android.R.id.tv_title) }
        private val moreButton: View by lazy { itemView.findViewById(R.id.btn_more) }
        private val recyclerView: RecyclerView by lazy { itemView.findViewById(com.lanredor.android.R.id.recyclerView) }
        private val progressBar: ProgressBar by lazy { itemView.findViewById(com.lanredor.android.R.id.progressBar) }
        private val emptyLayout: LinearLayout by lazy { itemView.findViewById(R.id.empty_layout) }
        private val retryLayout: LinearLayout by lazy { itemView.findViewById(R.id.retry_layout) }
        private val retryButton: TextView by lazy { itemView.findViewById(R.id.retry_btn) }
        private val signInButton: TextView by lazy { itemView.findViewById(R.id.sign_in_btn) }
        /**
         * Each holder has its own adapter, so rows in different blocks never share list state.
         */
        private val publicationAdapter =
            ViewBinderListAdapter(
                PublicationAdapter(
                    PublicationAdapter.Layout.HOME,
                    publicationListener
                )
            )

        /**
         * Runs once per holder: the row scrolls horizontally, and nested scrolling is off so the
         * inner row does not take over vertical scrolling from the outer list.
         */
        init {
            headerView.visibility = View.VISIBLE
            recyclerView.run {
                adapter = publicationAdapter
                layoutManager =
                    LinearLayoutManager(context).apply {
                        orientation = LinearLayoutManager.HORIZONTAL
                    }
                isNestedScrollingEnabled = false
            }
        }

        fun bind(item: OpdsPublicationCollection) {
            titleView.text = item.opdsBookshelfModel.title
            // More is offered only for a loaded shelf with a non-blank more URL. For example, a
            // FAILURE status with a more URL still hides it.
            val showMore = item.status == OpdsPublicationCollection.Status.SUCCESS && item.opdsBookshelfModel.moreUrl.isNotBlank()
            moreButton.visibility = if (showMore) View.VISIBLE else View.GONE
            // The header listener is replaced on each bind and does nothing when showMore is
            // false, so taps on a header without more are ignored.
            headerView.setOnClickListener {
                if (showMore) {
                    listener.onMoreClick(item.opdsBookshelfModel)
                }
            }

            // Caps the row at 20 items: 35 publications show the first 20, 5 show all 5, and an
            // empty list gives an empty row.
            val publications = item.opdsBookshelfModel.publications.subList(0, min(20, item.opdsBookshelfModel.publications.size))
            // The list is submitted whatever the status, even though the row is only shown for
            // SUCCESS.
            publicationAdapter.submitList(publications)
            // Holders are recycled, so every body view is hidden first and the when below shows at
            // most one of them.
            recyclerView.visibility = View.GONE
            progressBar.visibility = View.GONE
            emptyLayout.visibility = View.GONE
            retryLayout.visibility = View.GONE
            signInButton.visibility = View.GONE

            when (item.status) {
                OpdsPublicationCollection.Status.START -> {
                    progressBar.visibility = View.VISIBLE
                }

                OpdsPublicationCollection.Status.EMPTY -> {
                    emptyLayout.visibility = View.VISIBLE
                }

                OpdsPublicationCollection.Status.SIGN_IN -> {
                    signInButton.visibility = View.VISIBLE
                    // The listener is set again on each bind to capture the current item, so a
                    // recycled holder reports the right shelf.
                    signInButton.setOnClickListener {
                        listener.onSignInClick(item.opdsBookshelfModel)
                    }
                }

                OpdsPublicationCollection.Status.FAILURE -> {
                    // A failure with an empty retry URL leaves the body blank.
                    if (item.opdsBookshelfModel.reTryUrl.isNotEmpty()) {
                        retryLayout.visibility = View.VISIBLE
                        retryButton.setOnClickListener {
                            listener.onRetryClick(item.opdsBookshelfModel)
                        }
                    }
                }

                OpdsPublicationCollection.Status.SUCCESS -> {
                    recyclerView.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Every callback receives the bookshelf model of the block that was tapped.
     */
    interface BookBlockListener {
        fun onMoreClick(opdsBookshelfModel: OPDSBookshelfModel)
        fun onSignInClick(opdsBookshelfModel: OPDSBookshelfModel)
        fun onRetryClick(opdsBookshelfModel: OPDSBookshelfModel)
    }

}
