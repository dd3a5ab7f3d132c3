/*
 * Shows metadata rows whose values are lists of links. Each row has a title and a FlexboxLayout
 * holding one TextView per LinkItem. bind calls populateLinks, which rebuilds the flex children on
 * every bind. Entries with an href are colored and forward taps to LinkClickListener, and the
 * others are plain text. Rows are diffed by title alone.
 */
package com.lanredor.android.ui.opds

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.bean.BookMetadataItemForLinkBean
import com.lanredor.android.bean.LinkItem
import com.lanredor.android.ui.base2.AbstractViewBinder
import com.lanredor.android.utils.Logger
import com.google.android.flexbox.FlexboxLayout

class LinkMetadataAdapter(private val mContext: Context,
    private val listener:LinkClickListener)
    : AbstractViewBinder<BookMetadataItemForLinkBean,LinkMetadataAdapter.LinkViewHolder>(R.layout.item_book_for_link_metadata) {

    override fun createHolder(view: View): LinkViewHolder {
        return LinkViewHolder(view)
    }

    override fun areItemsTheSame(
        oldItem: BookMetadataItemForLinkBean,
        newItem: BookMetadataItemForLinkBean
    ): Boolean {
        // Both diff checks compare only the title, so two beans with the same title but different
        // link lists count as unchanged and are not rebound.
        return oldItem.title == newItem.title
    }

    override fun areContentsTheSame(
        oldItem: BookMetadataItemForLinkBean,
        newItem: BookMetadataItemForLinkBean
    ): Boolean {
        return oldItem.title == newItem.title
    }

    override fun bindViewHolder(item: BookMetadataItemForLinkBean, holder: LinkViewHolder) {
        holder.bind(item)
    }

    interface LinkClickListener {
        fun onLinkClick(linkItem: LinkItem)
    }

    inner class LinkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(com.lanredor.android.R.id.tv_title)
        private val linkLayout: FlexboxLayout = itemView.findViewById(R.id.linklayout)

        fun bind(item: BookMetadataItemForLinkBean) {
            titleView.text = item.title
            // A null value still clears the flexbox, so a recycled row shows no leftover links.
            item.value?.let { populateLinks(linkLayout, it) } ?: linkLayout.removeAllViews()
        }

        /**
         * Clears existing children first, so repeated binds never pile up links. Example: items A
         * with position 2 and B without a position become "A (2), " and "B".
         */
        fun populateLinks(link_layout: FlexboxLayout, datas: List<LinkItem>) {
            link_layout.removeAllViews()
            val size = datas.size
            datas.forEachIndexed { index, it ->
                Logger.logInfo("it.name===" + it.name + ",it.linkHref====" + it.linkHref)
                // Inflated with a null root, so each view gets the FlexboxLayout's default layout
                // params when it is added.
                val textView: TextView = LayoutInflater.from(mContext).inflate(
                    R.layout.text_opds_metadata_for_link,
                    null
                ) as TextView
                var name = it.name
                if (it.position!= null) {
                    name += " (" + it.position + ")"
                }
                // Adds a separator after every entry except the last. With one item, size is 1 and
                // index 0 gets no comma.
                if (index + 1 < size) {
                    name += ", "
                }
                textView.text = name
                if (it.linkHref != null) {
                    textView.setTextColor(mContext.resources.getColor(R.color.colorPrimary_two))
                    textView.setOnClickListener { _ ->
                        listener.onLinkClick(it)
                    }
                } else {
                    textView.setTextColor(mContext.resources.getColor(R.color.text_primary))
                    // A no-op listener still makes the view clickable, but taps on entries without
                    // an href reach no callback.
                    textView.setOnClickListener { }
                }
                link_layout.addView(textView)
            }
        }
    }
}
