/*
 * Binds BookshelfItemModel rows to the bookshelf_item layout, showing each item's name and
 * publication count. Taps and long presses go to the supplied listener. Rows match by id and
 * compare contents by equality, so a renamed item keeps its row.
 */
package com.lanredor.android.ui.bookshelf

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.bean.BookshelfItemModel
import com.lanredor.android.ui.base2.AbstractViewBinder

class BookshelfItemAdapter(
    private val actionType: Int, private val listener: OnItemActionListener
) :
    AbstractViewBinder<BookshelfItemModel, BookshelfItemAdapter.BookshelfItemViewHolder>(layoutId = R.layout.bookshelf_item) {
    interface OnItemActionListener {
        fun onItemAction(bookshelfItemModel: BookshelfItemModel, actionType: Int)
        /**
         * It has an empty default, so implementers may ignore long presses.
         */
        fun onItemLongClick(bookshelfItemModel: BookshelfItemModel) {}
    }

    override fun areItemsTheSame(oldItem: BookshelfItemModel, newItem: BookshelfItemModel): Boolean {
        // A matching id marks the same row even after a rename.
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: BookshelfItemModel, newItem: BookshelfItemModel): Boolean {
        // Relies on BookshelfItemModel's equals.
        return oldItem == newItem
    }

    override fun bindViewHolder(item: BookshelfItemModel, holder: BookshelfItemViewHolder) {
        holder.bind(item)
    }

    override fun createHolder(view: View): BookshelfItemViewHolder {
        return BookshelfItemViewHolder(view)
    }


    /**
     * It is an inner class so it can reach the adapter's listener and actionType.
     */
    inner class BookshelfItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: BookshelfItemModel) {
            getTitleView().text = item.name
            getCountView().text = item.publicationCount.toString()

            // Listeners are set again on every bind, so a recycled view acts on the item bound to
            // it now.
            itemView.setOnClickListener {
                listener.onItemAction(item, actionType)
            }
            itemView.setOnLongClickListener {
                listener.onItemLongClick(item)
                // Returning true consumes the long press, so no click follows it.
                true
            }
        }

        private fun getCountView(): TextView {
            // Looks the view up again on each call.
            return itemView.findViewById<TextView>(R.id.tv_numberofitems)
        }

        private fun getTitleView(): TextView {
            return itemView.findViewById<TextView>(R.id.title)
        }

    }
}
