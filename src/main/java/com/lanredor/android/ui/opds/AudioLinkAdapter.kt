/*
 * Lists a publication's Readium links as rows of the item_audio_book layout, filling each row with
 * the link's title.
 */
package com.lanredor.android.ui.opds

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.ui.base2.AbstractViewBinder
import com.lanredor.android.utils.delegates.viewId
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication

class AudioLinkAdapter(val publication: Publication?) :
    AbstractViewBinder<Link, AudioLinkAdapter.LinkViewHolder>(R.layout.item_audio_book) {
    /**
     * A link counts as the same row only when it is fully equal, so changing any field makes it a
     * different item.
     */
    override fun areItemsTheSame(oldItem: Link, newItem: Link): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: Link, newItem: Link): Boolean {
        return oldItem == newItem
    }

    override fun bindViewHolder(item: Link, holder: LinkViewHolder) {
        holder.bind(item)
    }

    override fun createHolder(view: View): LinkViewHolder {
        return LinkViewHolder(view)
    }

    inner class LinkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * These views are looked up from the row's layout on first use through the viewId
         * delegate.
         */
        private val titleView: TextView by viewId(R.id.tv_title)
        private val trackButton: ImageView by viewId(R.id.btn_track_download)

        fun bind(item: Link) {
            // A link without a title leaves the row's title empty.
            titleView.text = item.title

        }

    }
}
