/*
 * Binds Readium Publication objects to RecyclerView rows in one of two layouts through the
 * ViewBinder contract, which covers holder creation, diffing and binding. createViewHolder reads
 * the stored source hrefs from the database and inflates the row, and bind then fills the title,
 * author, price, availability, cover and status icon. Click and long-click on a row are forwarded
 * to the Listener. The fields sources and audiobook live on the adapter, not the holder, so every
 * holder reads the values last written there. Because sources is lateinit, createViewHolder must
 * run before any bind reaches the status step.
 */
package com.lanredor.android.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.base2.ViewBinder
import com.lanredor.android.utils.OPDSUtilities
import com.lanredor.android.utils.delegates.viewId
import com.lanredor.android.utils.delegates.context
import com.lanredor.android.utils.delegates.getString
import com.lanredor.android.utils.http.isAudioBook
import com.lanredor.android.utils.http.mainContributors
import com.lanredor.android.utils.http.publicationIdentifier
import com.lanredor.android.utils.http.selfLinkHref
import com.lanredor.android.utils.http.toDisplayString
import kotlinx.coroutines.runBlocking
import org.readium.r2.shared.opds.Availability
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.opds.availability
import org.readium.r2.shared.publication.opds.price
import com.bumptech.glide.Glide

class PublicationAdapter(
    val layout: Layout,
    private val listener: Listener
): ViewBinder<Publication, PublicationAdapter.ViewHolder> {
    /**
     * Picks the row layout resource, and only OPDS adds a placeholder and error drawable to the
     * cover request.
     */
    enum class Layout {
        OPDS,
        HOME
    }

    /**
     * The long-click result is returned to Android as the flag saying whether the long click was
     * consumed.
     */
    interface Listener {
        fun onPublicationLongClick(publication: Publication): Boolean
        fun onPublicationClick(publication: Publication)
    }

    /**
     * Href list from the publication table, replaced on every createViewHolder call; reading it
     * before the first call throws UninitializedPropertyAccessException.
     */
    lateinit var sources: List<String>
    /**
     * Set from the publication being bound, so each row's status icon follows its own type.
     */
    var audiobook: Boolean? = null


    override fun createViewHolder(parent: ViewGroup): ViewHolder {
        // runBlocking holds the calling thread until the query returns, so sources is set before
        // this holder can be bound.
        runBlocking {
            sources = CantookDatabase.getDatabase(parent.context)
                .publicationDao()
                .getAllSources()
        }
        val layoutId = when(layout) {
            Layout.OPDS -> R.layout.item_opds_book
            Layout.HOME -> R.layout.item_home_book
        }
        // attachToRoot is false because RecyclerView attaches the row itself, and the parent is
        // passed only for layout params.
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return ViewHolder(view)
    }

    /**
     * Rows match on publicationIdentifier.
     */
    override fun areItemsTheSame(oldItem: Publication, newItem: Publication): Boolean {
        return oldItem.publicationIdentifier() == newItem.publicationIdentifier()
    }

    /**
     * Compares the whole jsonManifest, so a change in any metadata or link counts as new content
     * and the row is bound again.
     */
    override fun areContentsTheSame(oldItem: Publication, newItem: Publication): Boolean {
        return oldItem.jsonManifest == newItem.jsonManifest
    }

    override fun bindViewHolder(item: Publication, holder: ViewHolder) {
        holder.bind(item)
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleView by viewId<TextView>(R.id.tv_title)
        private val coverView by viewId<ImageView>(R.id.iv_cover)
        private val authorView by viewId<TextView>(R.id.tv_author)
        private val priceView by viewId<TextView>(R.id.tv_price)
        private val availabilityView by viewId<TextView>(R.id.tv_availability)
        private val moreView by viewId<ImageView>(R.id.iv_more)
        private val statusView by viewId<ImageView>(R.id.iv_opds_status)

        /**
         * A null item returns without touching the views, so the holder keeps whatever it showed
         * before.
         */
        fun bind(item: Publication?) {
            item?.also { publication ->
                audiobook = publication.isAudioBook()
                titleView.text = publication.metadata.title
                moreView.isGone = true

                // The author line is filled once, just before the first draw
                titleView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    private var first = true
                    override fun onPreDraw(): Boolean {
                        if (!first) {
                            return true
                        }
                        first = false
                        val author = OPDSUtilities.getInstance(this@ViewHolder.context).joinContributorNames(publication.metadata.mainContributors)
                        titleView.viewTreeObserver.removeOnPreDrawListener(this)
                        authorView.text = author
                        // Returning true lets the pending draw go ahead.
                        return true
                    }

                })

                // Price
                val buyPrice = publication.linkWithRel("http://opds-spec.org/acquisition/buy")?.properties?.price
                // This is null when there is no buy link or it has no price; the view is then
                // hidden and its text set to null.
                val buyPriceString = buyPrice?.toDisplayString(context)
                priceView.isVisible = buyPriceString != null
                priceView.text = buyPriceString

                // Availability
                val availability = publication.links.firstOrNull { it.properties.availability != null }?.properties?.availability
                availabilityView.isVisible = availability != null
                // Each state maps to a string and color pair, for example RESERVED gives in_queue
                // with unavailable_text_color, while AVAILABLE and READY share available with
                // green.
                val (availableMessage, availableColor) = when(availability?.state) {
                    Availability.State.AVAILABLE, Availability.State.READY -> {
                        R.string.available to R.color.color_green
                    }
                    Availability.State.UNAVAILABLE -> R.string.on_hold to R.color.unavailable_text_color
                    Availability.State.RESERVED -> R.string.in_queue to R.color.unavailable_text_color
                    // With no availability the view is already hidden, and its text is cleared
                    // here.
                    null -> {
                        availabilityView.text = null
                        null to null
                    }
                    else -> null to null
                }
                if (availableMessage != null) {
                    availabilityView.text = getString(availableMessage)
                }
                if (availableColor != null) {
                    availabilityView.setTextColor(ContextCompat.getColor(availabilityView.context, availableColor))
                }

                // Cover
                var builder = Glide.with(context)
                    .load(OPDSUtilities.getInstance(context).getCoverUrl(publication))
                    .asBitmap()
                    .fitCenter()
                // OPDS rows show shape_cover_bg while loading or on error, and HOME rows add
                // nothing to the request.
                builder = when(layout) {
                    Layout.OPDS -> {
                        builder.placeholder(R.drawable.shape_cover_bg).error(R.drawable.shape_cover_bg)
                    }
                    Layout.HOME -> {
                        builder
                    }
                }
                builder.into(coverView)

                // Status
                val selfLinkHref = publication.selfLinkHref()
                // The icon shows only for publications whose self href is among the stored
                // sources, and it takes the place of the availability label.
                if (selfLinkHref != null && sources.contains(selfLinkHref)) {
                    statusView.isVisible = true
                    availabilityView.isGone = true
                    // audiobook was set at the top of this bind; a null value falls back to the
                    // ebook icon, the same as false.
                    if (audiobook != null) {
                        if (audiobook!!) {
                            statusView.setImageResource(R.drawable.ic_headset)
                        } else {
                            statusView.setImageResource(R.drawable.ic_ebook)
                        }
                    } else {
                        statusView.setImageResource(R.drawable.ic_ebook)
                    }
                } else {
                    statusView.isGone = true
                }

                // Listeners

                itemView.setOnClickListener {
                    listener.onPublicationClick(publication)
                }
                itemView.setOnLongClickListener {
                    listener.onPublicationLongClick(publication)
                }
            }
        }
    }

}
