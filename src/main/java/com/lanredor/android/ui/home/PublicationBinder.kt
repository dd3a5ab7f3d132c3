/*
 * Turns MPublication items into RecyclerView rows for either a home carousel or a bookshelf list,
 * choosing the item layout per mode when a holder is created. Binding sets title, expiry, sample
 * badge, save button and reading progress right away, puts off author names until the first
 * pre-draw pass, and loads the cover through Glide. List mode adds a placeholder, an error
 * drawable and a listener that sizes the sample badge to the cover. Rows with equal ids count as
 * the same item, and equals decides whether content changed.
 */
package com.lanredor.android.ui.home

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.BitmapRequestBuilder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lanredor.android.R
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.ui.base2.ViewBinder
import com.lanredor.android.utils.TimeFormatter
import com.lanredor.android.utils.delegates.context
import com.lanredor.android.utils.delegates.viewId
import kotlinx.coroutines.runBlocking
import timber.log.Timber

class PublicationBinder(
    val layout: Layout,
    private val listener: Listener
): ViewBinder<MPublication, PublicationBinder.ViewHolder> {

    enum class Layout {
        // home layout
        CAROUSEL,
        // bookshelf layout
        LIST
    }

    interface Listener {
        fun onItemClick(publication: MPublication)
        /**
         * The returned value is passed back from the view's long-click listener, so true consumes
         * the long press.
         */
        fun onItemLongClick(publication: MPublication): Boolean
    }

    /**
     * Inner so that bind can read the binder's layout and listener.
     */
    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        private val titleView: TextView by viewId(com.lanredor.android.R.id.tv_title)
        private val coverView: ImageView by viewId(com.lanredor.android.R.id.iv_cover)
        private val authorView: TextView by viewId(com.lanredor.android.R.id.tv_author)
        private val priceView: TextView by viewId(R.id.tv_price)
        private val expiresView: TextView by viewId(R.id.tv_expires)
        private val sampleView: TextView by viewId(R.id.tv_sample)
        private val moreView: ImageView by viewId(R.id.iv_more)
        private val saveView: ImageView by viewId(R.id.iv_save_alt)

        fun bind(publication: MPublication) {
            titleView.text = publication.title

            // show the expiration of the publication, if any
            expiresView.isVisible = publication.expires != null
            // A null expiry sets null text on a view that the line above has already hidden.
            expiresView.text = publication.expires?.let { TimeFormatter.formatExpiry(it, context) }

            // show/hide the sample badge
            sampleView.isVisible = publication.sample

            // hide the more button
            moreView.isGone = true
            // show/hide the save button
            saveView.isGone = !publication.isDownloadable

            // show/hide the progression in the price view
            runBlocking {
                // runBlocking holds the binding thread until getProgression returns, so the price
                // view is settled before bind goes on.
                val progression = publication.getProgression(context)
                // The negated comparison hides the view for null, zero, negative and NaN values;
                // 0f hides it, 0.4f shows the progression string.
                if(progression == null || !(progression > 0f)) {
                    priceView.isGone = true
                } else {
                    priceView.isVisible = true
                    priceView.text = publication.getProgressionString(context)
                }
            }

            // load the author names once, right before the first draw
            (object : ViewTreeObserver.OnPreDrawListener {

                // Keeps the author lookup to a single run if onPreDraw fires again before the
                // removal below takes effect.
                private var pending = true

                override fun onPreDraw(): Boolean {
                    if(!pending) return true
                    pending = false

                    // getAuthorNames is awaited with runBlocking inside the pre-draw callback, so
                    // that draw pass waits for it.
                    val authorNamesToDisplay = runBlocking { publication.getAuthorNames(context) }

                    // Removing itself from titleView's observer stops the lookup from repeating on
                    // every later frame.
                    titleView.viewTreeObserver.removeOnPreDrawListener(this)
                    authorView.text = authorNamesToDisplay
                    return true
                }
            }).also { titleView.viewTreeObserver.addOnPreDrawListener(it) }

            var request: BitmapRequestBuilder<String, Bitmap> = Glide.with(context)
                .load(publication.cover)
                .asBitmap()

            when(layout) {
                Layout.LIST -> request = request
                    .listener(object : RequestListener<String, Bitmap> {
                        override fun onException(e: Exception?, model: String?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                            Timber.e(e)
                            // Returning false leaves Glide's default handling in place, so the
                            // error drawable is shown.
                            return false
                        }

                        override fun onResourceReady(resource: Bitmap?, model: String?, target: Target<Bitmap>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                            // fit the sample view width to the cover width
                            val width = resource?.width
                            if(width != null) {
                                // Uses the decoded bitmap's pixel width, so the badge matches the
                                // cover rather than the slot.
                                sampleView.layoutParams.width = width
                            }
                            // False lets Glide go on to set the bitmap on coverView.
                            return false
                        }
                    })
                    .placeholder(R.drawable.shape_cover_bg)
                    .error(R.drawable.shape_cover_bg)
                // The carousel uses the bare request, with no placeholder, error drawable or badge
                // sizing.
                Layout.CAROUSEL -> {}
            }

            // fitCenter applies in both modes.
            request.fitCenter()
                .into(coverView)

            // Listeners are replaced on every bind so a recycled row reports the publication it
            // now shows.
            itemView.setOnClickListener { listener.onItemClick(publication) }
            itemView.setOnLongClickListener { listener.onItemLongClick(publication) }
        }
    }

    override fun areItemsTheSame(oldItem: MPublication, newItem: MPublication): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: MPublication, newItem: MPublication): Boolean {
        // Relies on MPublication's equals; any field it compares that differs triggers a rebind.
        return oldItem == newItem
    }

    override fun bindViewHolder(item: MPublication, holder: ViewHolder) {
        holder.bind(item)
    }

    override fun createViewHolder(parent: ViewGroup): ViewHolder {
        val layoutId = when(layout) {
            Layout.LIST -> R.layout.item_bookshelf_book_grid
            Layout.CAROUSEL -> R.layout.item_home_book_grid
        }
        // attachToRoot is false because RecyclerView attaches rows itself; the parent only
        // supplies layout params.
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return ViewHolder(view)
    }
}
