/*
 * Shows a list of OPDS navigation links, each row showing the link's title and, when the link has
 * one, its item count, and passes taps to the listener given at construction. The overrides give
 * the base binder its holder type and binding step, and bindItem sets the texts and the click
 * handler together.
 */
package com.lanredor.android.ui.opds

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.ui.base2.AbstractViewBinder
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.opds.numberOfItems

class NavigationAdapter(private val listener: ItemClickListener) :
    AbstractViewBinder<Link, NavigationAdapter.NavigationViewHolder>(R.layout.item_navitation) {

    /**
     * Both checks compare with ==, so identity and content are the same test for a link.
     */
    override fun areItemsTheSame(oldItem: Link, newItem: Link) = oldItem == newItem
    override fun areContentsTheSame(oldItem: Link, newItem: Link) = oldItem == newItem
    override fun createHolder(view: View) = NavigationViewHolder(view)
    override fun bindViewHolder(item: Link, holder: NavigationViewHolder) {
        holder.bindItem(item)
    }

    inner class NavigationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both views are looked up on first use and then kept for the life of the holder.
         */
        private val titleView: TextView by lazy { itemView.findViewById(com.lanredor.android.R.id.tv_title) }
        private val itemCountView: TextView by lazy {
            itemView.findViewById(
                R.id.tv_numberofitems
            )
        }

        fun bindItem(item: Link) {

            titleView.text = item.title

            // The count view is cleared, then written when the link's properties carry a count.
            itemCountView.text = ""
            item.properties.numberOfItems?.let { itemCount ->

                itemCountView.text = itemCount.toString()
            }


            // The handler is set again on every bind, so a recycled row reports the link it now
            // shows and not the one it showed before.
            itemView.setOnClickListener {
                listener.onItemClick(item)
            }
        }


    }

    /**
     * A fun interface, so callers can pass a lambda.
     */
    fun interface ItemClickListener {
        fun onItemClick(item: Link)
    }
}
