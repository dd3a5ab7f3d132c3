/*
 * Binds detail parameters of a book into rows that take one of two forms. A media-kind row shows
 * an icon and a localized title from the media's resources. Any other row shows an optional name
 * and a value. Every bind sets the visibility of the icon, name and value views, so a recycled
 * holder never keeps the form of the row it showed before.
 */
package com.lanredor.android.ui.opds

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.bean.BookDetailParamModel
import com.lanredor.android.ui.base2.AbstractViewBinder
import com.lanredor.android.utils.delegates.context
import com.lanredor.android.utils.delegates.viewId

class BookDetailParamAdapter :
    AbstractViewBinder<BookDetailParamModel, BookDetailParamAdapter.ParamViewHolder>(R.layout.item_book_detail_param) {

    /**
     * Item identity is full equality of the model, so two rows with the same name but different
     * values are different items.
     */
    override fun areItemsTheSame(
        oldItem: BookDetailParamModel,
        newItem: BookDetailParamModel,
    ): Boolean {
        return oldItem == newItem
    }

    /**
     * Content is judged by name alone: a change only in value or type does not count as new
     * content.
     */
    override fun areContentsTheSame(
        oldItem: BookDetailParamModel,
        newItem: BookDetailParamModel,
    ): Boolean {
        return oldItem.name == newItem.name
    }

    override fun bindViewHolder(item: BookDetailParamModel, holder: ParamViewHolder) {
        holder.bind(item)
    }

    override fun createHolder(view: View): ParamViewHolder {
        return ParamViewHolder(view)
    }

    inner class ParamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val valueView: TextView by viewId(R.id.tv_value)
        private val nameView: TextView by viewId(R.id.tv_name)
        private val iconView: ImageView by viewId(R.id.iv_icon)
        private val lineView: View by viewId(R.id.line)

        fun bind(item: BookDetailParamModel) {
            // The value view is hidden for this kind of row.
            val mediaKind = item.type as? BookDetailParamModel.Type.MediaKind
            // The type is checked with a safe cast, so any other type, including null, takes the
            // plain name and value form.
            if (mediaKind != null) {
                iconView.visibility = View.VISIBLE
                iconView.setImageResource(mediaKind.media.iconId)
                nameView.visibility = View.VISIBLE
                // The title comes from a string resource id, so it follows the device language
                // rather than the model's name.
                nameView.text = context.getString(mediaKind.media.titleId)
                valueView.visibility = View.GONE
            } else {
                // The icon is hidden here because a recycled holder may last have shown a
                // media-kind row.
                iconView.visibility = View.GONE

                // A null name hides the name view instead of showing empty text, so the value
                // takes up the row alone.
                if (item.name != null) {
                    nameView.text = item.name
                    nameView.visibility = View.VISIBLE
                } else {
                    nameView.visibility = View.GONE
                }

                valueView.visibility = View.VISIBLE
                valueView.text = item.value
            }
        }
    }
}
