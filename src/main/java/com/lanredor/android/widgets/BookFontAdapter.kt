/*
 * Binds BookFontBean items into font rows: each row shows the font's title drawn in that font's
 * own typeface, with a selected or unselected background. createViewHolder inflates a row sized to
 * the parent, and bindViewHolder fills it through ViewHolder.bind. Clicks go to the
 * OnFontClickListener as an adapter position, so the caller must map the position back to its own
 * list.
 */
package com.lanredor.android.widgets

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.bean.BookFontBean
import com.lanredor.android.ui.base2.ViewBinder
import com.lanredor.android.utils.delegates.viewId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class BookFontAdapter(
    val context: Context,
    val listener: OnFontClickListener
) : ViewBinder<BookFontBean, BookFontAdapter.ViewHolder>, CoroutineScope by MainScope() {

    override fun areItemsTheSame(oldItem: BookFontBean, newItem: BookFontBean): Boolean {
        // Identity rests on BookFontBean's equals.
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: BookFontBean, newItem: BookFontBean): Boolean {
        // Only the font titles are compared, so two beans that differ only in isSelected count as
        // having the same contents here.
        return oldItem.font.title == newItem.font.title
    }

    override fun bindViewHolder(item: BookFontBean, holder: ViewHolder) {
        holder.bind(item)
    }

    override fun createViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_book_font, parent, false)
        // This is a raw pixel offset, not dp, and it expects the parent to be measured already.
        // For example, a parent 1080 px wide gives rows 1040 px wide.
        view.layoutParams.width = parent.measuredWidth - 40
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val labelView: TextView by viewId(R.id.tv_font_lable)

        fun bind(data: BookFontBean) {
            labelView.text = data.font.title
            // A null typeface, which ORIGINAL or a failed load returns, leaves the TextView on its
            // default font.
            labelView.typeface = data.font.getTypeface(context)

            if (data.isSelected) {
                labelView.setBackgroundResource(R.drawable.shape_setting_btn_bg_sel)
            } else {
                labelView.setBackgroundResource(R.drawable.shape_setting_btn_bg)
            }
            // The position is read inside the lambda, so the listener gets its value at click time,
            // not at bind time.
            itemView.setOnClickListener { listener.onItemClick(bindingAdapterPosition) }
        }
    }

    interface OnFontClickListener {
        fun onItemClick(position: Int)
    }
}
