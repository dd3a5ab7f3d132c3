/*
 * Renders one home-screen block: a header with title, subtitle and an optional "more" action, plus
 * a horizontal list of publications, with the visible child views chosen by the block's load
 * status. createHolder builds a holder and bindViewHolder hands each bean to that holder's bind.
 * bind stores the bean in `block` before populateBooks reads it through `block!!`. Each holder
 * owns its own nested publication adapter and a reusable publications list, which populateBooks
 * refills from the bean's bookList and submits.
 */
package com.lanredor.android.ui.opds

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.bean.HomeBookBlockBean
import com.lanredor.android.bean.HomeTitleBean
import com.lanredor.android.ui.base2.AbstractViewBinder
import com.lanredor.android.ui.base2.ViewBinderListAdapter
import com.lanredor.android.ui.home.PublicationAdapter
import org.readium.r2.shared.publication.Publication

/**
 * mContext is used to build the nested layout manager, listener receives header taps, and
 * itemListener is passed into every holder's nested PublicationAdapter.
 */
class HomeBookBlockAdapter(private val mContext: FragmentActivity, private val listener: HomeBlockListener,
                       private val itemListener: PublicationAdapter.Listener)
    : AbstractViewBinder<HomeBookBlockBean,HomeBookBlockAdapter.HomeBookBlockViewHolder>(R.layout.item_home_book_block) {

    override fun createHolder(view: View): HomeBookBlockViewHolder {
        return HomeBookBlockViewHolder(view)
    }

    /**
     * Blocks with the same id count as the same row, so a block whose status or books change keeps
     * its row and is rebound rather than removed and reinserted.
     */
    override fun areItemsTheSame(
        oldItem: HomeBookBlockBean,
        newItem: HomeBookBlockBean
    ): Boolean {
        return oldItem.id == newItem.id
    }

    /**
     * Relies on HomeBookBlockBean's equals, so whatever that compares decides whether a changed
     * block is rebound.
     */
    override fun areContentsTheSame(
        oldItem: HomeBookBlockBean,
        newItem: HomeBookBlockBean
    ): Boolean {
        return oldItem == newItem
    }

    override fun bindViewHolder(item: HomeBookBlockBean, holder: HomeBookBlockViewHolder) {
        holder.bind(item)
    }

    /**
     * Called only from the header click handler in bind, and only when the tapped title's showMore
     * is true.
     */
    interface HomeBlockListener {
        fun onMoreClick(item: HomeTitleBean);
    }

    inner class HomeBookBlockViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        private val homeTitleView: View = itemView.findViewById(R.id.home_title)
        private val titleView: TextView = itemView.findViewById(com.lanredor.android.R.id.tv_title)
        private val subTitleView: TextView = itemView.findViewById(R.id.tv_subTitle)
        private val moreButton: View = itemView.findViewById(R.id.btn_more)
        /**
         * Set at the start of bind and read by populateBooks, so populateBooks must not run before
         * the first bind.
         */
        var block: HomeBookBlockBean? = null
        private val recyclerView: RecyclerView = itemView.findViewById(com.lanredor.android.R.id.recyclerView)
        private val progressBar: ProgressBar = itemView.findViewById(com.lanredor.android.R.id.progressBar)
        private val emptyLayout: LinearLayout = itemView.findViewById(R.id.empty_layout)
        private val retryLayout: LinearLayout = itemView.findViewById(R.id.retry_layout)
        private val signInButton: TextView = itemView.findViewById(R.id.sign_in_btn)
        private val retryButton: TextView = itemView.findViewById(R.id.retry_btn)

        /**
         * Created once per holder, so a recycled holder reuses the same nested adapter for each
         * block it shows.
         */
        protected val adapter:  ViewBinderListAdapter<Publication, PublicationAdapter.ViewHolder> = ViewBinderListAdapter(
            PublicationAdapter(PublicationAdapter.Layout.HOME, itemListener))
        /**
         * Reused across binds. populateBooks clears and refills it rather than replacing it.
         */
        var publications = mutableListOf<Publication>()

        init {
            homeTitleView.isVisible = true
        }

        fun bind(data: HomeBookBlockBean) {
            block = data
            // When titleItemBean is null, this block is skipped, so the header texts, more button
            // and click listener keep whatever an earlier bind set on this holder.
            data.titleItemBean?.let {
                titleView.text = it.title
                subTitleView.text = it.subTitle
                moreButton.isVisible = it.showMore

                // The handler captures this title bean and checks showMore at tap time, so a tap
                // anywhere on the header reports this bean, and does nothing when showMore is
                // false.
                homeTitleView.setOnClickListener { _ ->
                    if (it.showMore) {
                        listener.onMoreClick(it)
                    }
                }
            }

            // Every branch sets all five views, so a recycled holder never keeps visibility from a
            // previous status. START shows only the progress bar, EMPTY shows only the empty
            // layout, SIGNIN and FAILED hide all five, and SUCCESS shows the list and fills it.
            // The retry layout and sign-in button are hidden in every branch.
            when (data.status) {
                HomeBookBlockBean.Status.START -> {
                    recyclerView.isVisible = false
                    progressBar.isVisible = true
                    emptyLayout.isVisible = false
                    retryLayout.isVisible = false
                    signInButton.isVisible = false
                }
                HomeBookBlockBean.Status.EMPTY -> {
                    recyclerView.isVisible = false
                    progressBar.isVisible = false
                    emptyLayout.isVisible = true
                    retryLayout.isVisible = false
                    signInButton.isVisible = false
                }
                HomeBookBlockBean.Status.SIGNIN -> {
                    recyclerView.isVisible = false
                    progressBar.isVisible = false
                    emptyLayout.isVisible = false
                    retryLayout.isVisible = false
                    signInButton.isVisible = false
                }
                HomeBookBlockBean.Status.FAILED -> {
                    recyclerView.isVisible = false
                    progressBar.isVisible = false
                    emptyLayout.isVisible = false
                    retryLayout.isVisible = false
                    signInButton.isVisible = false
                }
                HomeBookBlockBean.Status.SUCCESS -> {
                    recyclerView.isVisible = true
                    progressBar.isVisible = false
                    emptyLayout.isVisible = false
                    retryLayout.isVisible = false
                    signInButton.isVisible = false
                    populateBooks()
                }
                else -> {
                    recyclerView.isVisible = true
                    progressBar.isVisible = false
                    emptyLayout.isVisible = false
                    retryLayout.isVisible = false
                    signInButton.isVisible = false
                    populateBooks()
                }
            }
        }

        /**
         * Returns early when bookList is null, leaving the list with whatever it showed before.
         * Otherwise it attaches a new horizontal LinearLayoutManager and the holder's adapter on
         * every call, then submits the refreshed list.
         */
        fun populateBooks() {
            val books = block!!.bookList
            if (books == null) {
                return
            }

            // 准备数据
            publications.clear()
            // Because the list was cleared first, a holder that showed 5 books and is rebound to a
            // block with 3 ends up holding only those 3.
            publications.addAll(books)

            // RecyclerView 配置
            val layoutManager = LinearLayoutManager(mContext)
            // Horizontal orientation makes the block's books scroll sideways inside the row.
            layoutManager.orientation = RecyclerView.HORIZONTAL

            recyclerView.apply {
                this.layoutManager = layoutManager
                this.itemAnimator = DefaultItemAnimator()
                this.adapter = this@HomeBookBlockViewHolder.adapter
                // Keeps this inner list out of nested scrolling with its parent.
                isNestedScrollingEnabled = false
            }

            // 提交数据
            adapter.submitList(publications)
        }
    }


}
