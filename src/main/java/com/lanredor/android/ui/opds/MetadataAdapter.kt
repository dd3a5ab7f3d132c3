/*
 * Binds simple metadata rows by copying a BookMetadataItemBean's title and value into two
 * TextViews. Rows with the same title are treated as the same item with the same contents. As a
 * result, a value that changes under an unchanged title is not rebound by the diff.
 */
package com.lanredor.android.ui.opds

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.bean.BookMetadataItemBean
import com.lanredor.android.ui.base2.AbstractViewBinder

class MetadataAdapter(private val mContext: Context)
    : AbstractViewBinder<BookMetadataItemBean,MetadataAdapter.MetadataViewHolder>(R.layout.item_book_metadata) {

    override fun createHolder(view: View): MetadataViewHolder {
        return MetadataViewHolder(view)
    }

    override fun areItemsTheSame(
        oldItem: BookMetadataItemBean,
        newItem: BookMetadataItemBean
    ): Boolean {
        return oldItem.title == newItem.title
    }

    override fun areContentsTheSame(
        oldItem: BookMetadataItemBean,
        newItem: BookMetadataItemBean
    ): Boolean {
        // Only the title is compared, so a new value alone does not count as a content change.
        return oldItem.title == newItem.title
    }

    override fun bindViewHolder(item: BookMetadataItemBean, holder: MetadataViewHolder) {
        holder.bind(item)
    }

    inner class MetadataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(com.lanredor.android.R.id.tv_title)
        private val valueView: TextView = itemView.findViewById(R.id.tv_value)

        /**
         * The value is set as given. What a null value shows depends on TextView's handling of it.
         */
        fun bind(item: BookMetadataItemBean) {
            titleView.text = item.title
            valueView.text = item.value
        }
    }

}
