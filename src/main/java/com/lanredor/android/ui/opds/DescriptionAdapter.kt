/*
 * Shows a book's HTML description, including its images, in a list row. Binding hands the text to
 * setHtmlWithImages. That function parses the HTML on a new background thread.
 * DescriptionImageGetter downloads each image during that parse. The parsed text is then posted
 * back to the TextView's own thread.
 */
package com.lanredor.android.ui.opds

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.bean.BookMetadataDescriptionBean
import com.lanredor.android.ui.base2.AbstractViewBinder
import com.lanredor.android.utils.delegates.viewId
import java.net.URL
import kotlin.concurrent.thread

class DescriptionAdapter(private val mContext: Context) :
    AbstractViewBinder<BookMetadataDescriptionBean, DescriptionAdapter.DescriptionViewHolder>(
        R.layout.item_book_description
    ) {
    override fun areItemsTheSame(
        oldItem: BookMetadataDescriptionBean,
        newItem: BookMetadataDescriptionBean,
    ): Boolean {
        // Identity and content are both the description text, so two beans with equal text count
        // as the same unchanged row.
        return oldItem.description == newItem.description
    }

    override fun areContentsTheSame(
        oldItem: BookMetadataDescriptionBean,
        newItem: BookMetadataDescriptionBean,
    ): Boolean {
        return oldItem.description == newItem.description
    }

    override fun bindViewHolder(item: BookMetadataDescriptionBean, holder: DescriptionViewHolder) {
        holder.bind(item)
    }

    override fun createHolder(view: View): DescriptionViewHolder {
        return DescriptionViewHolder(view)
    }

    inner class DescriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val descriptionView: TextView by viewId(R.id.description)

        fun bind(item: BookMetadataDescriptionBean) {
            // A null description sets nothing, so the view keeps whatever text it held before.
            item.description?.let { descriptionView.setHtmlWithImages(it) }
        }
    }
}

/**
 * Shows [html] with its images once they are fetched. The fetching runs off the main thread,
 * which may not use the network.
 */
fun TextView.setHtmlWithImages(html: String) {
    // Each call starts its own thread. Html.fromHtml calls the image getter synchronously for each
    // img tag, so all downloads finish before post hands the result to the UI thread. The text is
    // set only there, because the view may only be touched from the UI thread.
    thread { Html.fromHtml(html, DescriptionImageGetter, null).let { text -> post { this.text = text } } }
}

/**
 * Images in the HTML are loaded from their URL; any failure yields no image.
 */
object DescriptionImageGetter : Html.ImageGetter {
    /**
     * A null or malformed source makes URL throw, and a stream that does not decode makes the !!
     * throw. Both are caught and give null. When an image loads, its bounds are set to its
     * intrinsic size, so it is drawn at its natural pixel size.
     */
    override fun getDrawable(source: String?): Drawable? {
        var result: Drawable? = null

        try {
            result = URL(source).openStream().use { Drawable.createFromStream(it, "") }!!
            result.setBounds(0, 0, result.intrinsicWidth, result.intrinsicHeight)
        } catch (e: Exception) {
            result = null
        }
        result?.setBounds(0, 0, result.intrinsicWidth, result.intrinsicHeight)

        return result
    }
}
