/*
 * Builds the top of an OPDS publication detail page as a single-item RecyclerView binder. It fills
 * in the cover, title, authors, subject chips, description, a horizontal row of detail parameters
 * and, for audiobooks, a track list. The holder's bind drives everything in a fixed order: the
 * secondary read button is bound before the acquisition buttons, and the parameter list comes
 * last. Click listeners that depend on library lookups are attached in coroutines on the adapter's
 * main scope. Those coroutines can later replace labels and listeners that were set synchronously.
 * Taps lead to OPDS feeds, the image browser, the metadata screen, external links or a bottom
 * sheet that acts on a link.
 */
package com.lanredor.android.ui.opds

import android.app.ProgressDialog
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.bean.BookDetailParamModel
import com.lanredor.android.bean.ButtonConfigModel
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.base2.AbstractViewBinder
import com.lanredor.android.ui.base2.ViewBinderListAdapter
import com.lanredor.android.ui.common.ImageBrowserActivity
import com.lanredor.android.utils.BookOpenUtilities
import com.lanredor.android.utils.TimeFormatter
import com.lanredor.android.utils.Logger
import com.lanredor.android.utils.OPDSUtilities
import com.lanredor.android.utils.http.actionTitle
import com.lanredor.android.utils.http.acquisitionLink
import com.lanredor.android.utils.http.acquisitionLinkWithoutRwpm
import com.lanredor.android.utils.http.hasOnlyAcsmAcquisition
import com.lanredor.android.utils.http.mainContributors
import com.lanredor.android.utils.http.mediaCategory
import com.lanredor.android.utils.http.publicationIdentifier
import com.lanredor.android.utils.http.readOnlineLink
import com.lanredor.android.widgets.AutoLinefeedLayout
import com.lanredor.android.widgets.BookInfoBottomSheetDialogFragment
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.readium.r2.shared.opds.Availability
import org.readium.r2.shared.publication.Contributor
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.Subject
import org.readium.r2.shared.publication.opds.availability
import org.readium.r2.shared.publication.opds.copies
import org.readium.r2.shared.publication.opds.holds
import org.readium.r2.shared.publication.opds.indirectAcquisitions
import org.readium.r2.shared.publication.opds.price
import org.readium.r2.shared.util.mediatype.MediaType
import com.bumptech.glide.Glide

/**
 * Each holder launches its coroutines in the adapter's MainScope, so they resume on the main
 * thread and can touch views directly.
 */
class PublicationAdapter(private val context: FragmentActivity) :
        AbstractViewBinder<Publication, PublicationAdapter.DetailViewHolder>(
                R.layout.opds_detail_page_top
        ),
        CoroutineScope by MainScope() {

    override fun areItemsTheSame(oldItem: Publication, newItem: Publication): Boolean {
        return oldItem.publicationIdentifier() == newItem.publicationIdentifier()
    }

    /**
     * Contents are compared by identifier only, so an updated publication that keeps its
     * identifier counts as unchanged and is not rebound.
     */
    override fun areContentsTheSame(oldItem: Publication, newItem: Publication): Boolean {
        return oldItem.publicationIdentifier() == newItem.publicationIdentifier()
    }

    override fun bindViewHolder(item: Publication, holder: DetailViewHolder) {
        holder.bind(item)
    }

    /**
     * Each view inflated from the detail layout gets a new holder, and that holder's init inflates
     * the header button stub once.
     */
    override fun createHolder(view: View) = DetailViewHolder(view)

    // Opens the author's OPDS feed.
    inner class AuthorClickListener(
            private val link: Link,
            private val holder: DetailViewHolder,
            private val authorLayout: AutoLinefeedLayout
    ) : View.OnClickListener {
        // Opens the author's feed href with no extra argument; the holder and layout passed to the
        // constructor are not read here.
        override fun onClick(view: View) {
            OPDSActivity.start(context, link.href, null)
        }
    }

    // An author without an OPDS link has nothing to open.
    object AuthorNoLinkClick : View.OnClickListener {
        override fun onClick(view: View) {}
    }

    /**
     * Views are looked up lazily on first access. The init block touches the stub, so the stub
     * resolves while the holder is being built.
     */
    inner class DetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Rebuilt from scratch by buildParamList on every bind and handed to paramAdapter as the
         * list to display.
         */
        var paramModels: MutableList<BookDetailParamModel> = ArrayList()
        private val coverImage: ImageView by lazy { itemView.findViewById<ImageView>(R.id.header_cover) }
        private val titleView: TextView by lazy { itemView.findViewById<TextView>(R.id.title) }
        private val secondaryButton: TextView by lazy {
            itemView.findViewById<TextView>(
                    com.lanredor.android.R.id.btn_secondary
            )
        }
        private val primaryButton: TextView by lazy { itemView.findViewById<TextView>(com.lanredor.android.R.id.btn_primary) }
        private val descriptionView: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tv_description)
        }
        private val acsTipsButton: TextView by lazy {
            itemView.findViewById<TextView>(
                    com.lanredor.android.R.id.acs_tips_btn
            )
        }
        private val headerButtonStub: ViewStub by lazy {
            itemView.findViewById<ViewStub>(
                    R.id.book_info_header_button_stub
            )
        }
        private val aboutContainer: LinearLayout by lazy {
            itemView.findViewById<LinearLayout>(
                    R.id.about_container
            )
        }
        private val authorLayout: AutoLinefeedLayout by lazy {
            itemView.findViewById<AutoLinefeedLayout>(
                    R.id.author_layout
            )
        }
        private val chipGroup: ChipGroup by lazy { itemView.findViewById<ChipGroup>(R.id.chipgroup) }
        private val paramRecyclerView: RecyclerView by lazy {
            itemView.findViewById<RecyclerView>(
                    R.id.paramRecyclerView
            )
        }
        private val audioBookRecyclerView: RecyclerView by lazy {
            itemView.findViewById<RecyclerView>(R.id.audioBookRecyclerView)
        }
        /**
         * Created once per holder and reused on each bind, unlike the audio track adapter, which
         * is new on every call.
         */
        private val paramAdapter = ViewBinderListAdapter(BookDetailParamAdapter())
        /**
         * Set at the start of bind and read by openLink, so a link opened in the bottom sheet
         * belongs to the latest bound publication.
         */
        var publication: Publication? = null
        /**
         * Holds only the most recent dialog from showLoading, which is the one dismissLoading
         * closes.
         */
        var progressDialog: ProgressDialog? = null

        /**
         * ViewStub.inflate may only run once, and the holder's init runs once per view, so that
         * limit is kept. Afterwards the stub passes visibility changes on to the inflated layout,
         * which bind relies on.
         */
        init {
            headerButtonStub.inflate()
        }

        private fun addSubjectChip(chipGroup: ChipGroup, subject: Subject) {
            val inflater = LayoutInflater.from(context)
            // Inflated without a parent, so the chip takes its layout params from the ChipGroup
            // when it is added.
            val chip = inflater.inflate(R.layout.item_chip_subject, null) as Chip
            chip.text = subject.name
            chipGroup.addView(chip)
            // The OPDS link is looked up at tap time. A subject with no such link yields a chip
            // that does nothing when tapped.
            chip.setOnClickListener {
                val link = OPDSUtilities.getInstance(context).findOpdsLink(subject.links)
                link?.let {
                    OPDSActivity.start(context, it.href, null)
                }
            }
        }

        // A null config binds nothing; otherwise a tap opens the config's link.
        private suspend fun buttonActionCoroutine(
                publication: Publication,
                buttonConfigModel: ButtonConfigModel?,
                isSecondary: Boolean
        ) {
            // The label and visibility were already set by bindButtons; this step only attaches
            // the listener.
            val link = buttonConfigModel?.mLink ?: return
            val button = if (isSecondary) secondaryButton else primaryButton
            button.setOnClickListener { openLink(link) }
        }

        // A non-sample copy already in the library, found by the entry link's href, turns the
        // primary button into reading or playing it.
        private suspend fun loadAcquisitionState(publication: Publication) {
            val entryLink = OPDSUtilities.getInstance(context).findEntryLink(publication.links) ?: return
            val book = CantookDatabase.getDatabase(context).publicationDao()
                    .getNonSamplesBySource(entryLink.href).firstOrNull() ?: return
            val books = BookOpenUtilities.getInstance(context)
            primaryButton.text = books.getActionLabelForLink(publication.acquisitionLink())
            primaryButton.setOnClickListener { books.openBook(context, book) }
        }

        // A sample already in the library is opened; otherwise a tap opens the sample link.
        private suspend fun fetchLinkDetailsCoroutine(publication: Publication, linkItem: Link) {
            secondaryButton.text = context.getString(R.string.read_sample)
            // Library samples are keyed by the entry link's href. Without an entry link, the
            // sample link's own href is the key.
            val source = (OPDSUtilities.getInstance(context).findEntryLink(publication.links) ?: linkItem).href
            val sample = CantookDatabase.getDatabase(context).publicationDao()
                    .getSamplesBySource(source).firstOrNull()
            secondaryButton.setOnClickListener {
                // The sample lookup ran once, when the listener was built. A sample added to the
                // library later is not seen until the next bind, and until then the tap opens the
                // link.
                if (sample != null) BookOpenUtilities.getInstance(context).openBook(context, sample)
                else openLink(linkItem)
            }
        }

        /**
         * Runs buttonActionCoroutine on the adapter scope, so the listener is attached after
         * bindButtons returns rather than inside it.
         */
        private fun launchButtonAction(
                publication: Publication,
                buttonConfigModel: ButtonConfigModel?,
                isSecondary: Boolean
        ) {
            launch {
                buttonActionCoroutine(publication, buttonConfigModel, isSecondary)
            }
        }

        /**
         * Only the first link that carries a price is used. For example, currency "USD" with value
         * 4.99 gives "$4.99". "EUR" goes through formatPrice instead of a symbol. An unlisted code
         * such as "JPY" falls back to the code followed by the value. With no priced link, the
         * result is the plain "buy" label.
         */
        private fun getPriceLabel(publication: Publication): String {
            var label: String?
            for (linkItem in publication.links) {
                val price = linkItem.properties.price
                if (price != null) {

                    // The symbol chosen for EUR is never returned, because the EUR case is handled
                    // first below. Symbols matter only for USD, GBP and CAD.
                    when (price.currency) {
                        "USD" -> label = "$"
                        "EUR" -> label = "\u20AC"
                        "GBP" -> label = "\uFFE1"
                        "CAD" -> label = "C$"
                        else -> label = ""
                    }
                    return if ("EUR".equals(price.currency)) {
                        OPDSUtilities.getInstance(context).formatPrice(price.value)
                    } else if (!TextUtils.isEmpty(label)) {
                        label + price.value
                    } else {
                        price.currency + price.value
                    }
                }
            }
            return context.resources.getString(R.string.buy)
        }

        /**
         * The reading order is copied into a new list, and a null publication gives an empty list.
         * A fresh layout manager and adapter are installed on every call.
         */
        private fun setupAudioTracks(item: Publication?) {
            val audioTracks = mutableListOf<Link>()
            item?.readingOrder?.forEach {
                audioTracks.add(it)
            }

            val audioBookAdapter = ViewBinderListAdapter(AudioLinkAdapter(item))
            audioBookRecyclerView.also {
                it.layoutManager = LinearLayoutManager(context)
                it.itemAnimator = DefaultItemAnimator()
                it.adapter = audioBookAdapter
                audioBookAdapter.submitList(audioTracks)
            }
        }

        /**
         * Rows are appended in this order: media kind, then availability, copies and holds per
         * link, then page count, duration and languages. Protection is added last, whatever link
         * it came from.
         */
        private fun buildParamList(item: Publication) {
            paramModels.clear()

            val publicationType = item.mediaCategory()
            if (publicationType != null) {
                paramModels.add(
                        BookDetailParamModel(
                                BookDetailParamModel.Type.MediaKind(publicationType)
                        )
                )
            }

            // Only the first link that declares an availability is shown
            var needsAvailability = true
            var protection: BookDetailParamModel? = null

            // Copies and holds rows are added for every link that has them. A feed with two such
            // links therefore shows two Copies rows.
            item.links.forEach { linkItem ->
                if (needsAvailability) {
                    val itemAvailability = linkItem.properties.availability
                    if (itemAvailability != null) {

                        val detailParamModelItem = BookDetailParamModel()
                        detailParamModelItem.type = BookDetailParamModel.Type.Availability

                        // UNAVAILABLE and RESERVED both show a formatted until-date when one
                        // exists. Otherwise they show the on-hold or in-queue text. An AVAILABLE
                        // or READY link shows only the "available" value and no name.
                        if (itemAvailability.state == Availability.State.UNAVAILABLE) {

                            detailParamModelItem.name =
                                    context.getString(R.string.availability)
                            itemAvailability.until?.let {
                                detailParamModelItem.value = TimeFormatter.formatDate(it)
                            } ?: run {
                                detailParamModelItem.value =
                                        context.getString(R.string.on_hold)
                            }
                        } else if (itemAvailability.state == Availability.State.RESERVED) {

                            detailParamModelItem.name =
                                    context.getString(R.string.availability)
                            itemAvailability.until?.let {
                                detailParamModelItem.value = TimeFormatter.formatDate(it)
                            } ?: run {
                                detailParamModelItem.value =
                                        context.getString(R.string.in_queue)
                            }

                        } else if (itemAvailability.state == Availability.State.AVAILABLE ||
                                itemAvailability.state == Availability.State.READY ) {

                            detailParamModelItem.name = null
                            detailParamModelItem.value =
                                    context.getString(R.string.available)
                        }

                        // The row is added even when the state matched no branch; it then carries
                        // only its type.
                        paramModels.add(detailParamModelItem)
                        needsAvailability = false
                    }
                }

                linkItem.properties.copies?.let {

                    val detailParamModelItem = BookDetailParamModel()
                    detailParamModelItem.type = BookDetailParamModel.Type.Copies

                    detailParamModelItem.name = context.getString(R.string.copies)
                    detailParamModelItem.value = it.available?.toString()
                    paramModels.add(detailParamModelItem)
                }

                // When a position is given, a Position row comes first. A Holds row always
                // follows, and its value is null when the total is missing.
                linkItem.properties.holds?.let { holds ->

                    holds.position?.let {

                        val detailParamModelItem = BookDetailParamModel()
                        detailParamModelItem.type = BookDetailParamModel.Type.Position

                        detailParamModelItem.name = context.getString(R.string.position)
                        // The position is truncated to a whole number, so 2.0 shows as "2".
                        detailParamModelItem.value = it.toInt().toString()

                        paramModels.add(detailParamModelItem)
                    }

                    val detailParamModelItem = BookDetailParamModel()
                    detailParamModelItem.type = BookDetailParamModel.Type.Holds

                    detailParamModelItem.name = context.getString(R.string.holds)
                    detailParamModelItem.value = holds.total?.toString()

                    paramModels.add(detailParamModelItem)
                }

                // Acquisition links other than samples
                val hasAcquisitionLink = linkItem.rels.any { it.startsWith("http://opds-spec.org/acquisition")
                        && !OPDSUtilities.getInstance(context).isSample(linkItem) }

                // The prefix test also matches sub-relations such as buy and borrow, so those
                // links are checked for protection too.
                if (hasAcquisitionLink) {

                    Logger.logInfo("linkItem.mediaType=====" + linkItem.mediaType)

                    val indirections = linkItem.properties.indirectAcquisitions

                    var hasLcpProtection = false
                    var hasAcsProtection = false

                    indirections
                            .forEach { indirectAcquisition ->

                                Logger.logInfo("it.mediaType=====" + indirectAcquisition.mediaType)

                                // A link lists its indirect acquisitions, and here only LCP
                                // license and ACSM types set a flag. All other media types are
                                // ignored.
                                if (indirectAcquisition.mediaType.matches(MediaType.LCP_LICENSE_DOCUMENT)) {

                                    hasLcpProtection = true
                                } else if (indirectAcquisition.mediaType.matches(MediaType.ACSM)) {

                                    hasAcsProtection = true
                                }
                            }

                    if (hasLcpProtection || hasAcsProtection) {

                        // If one link has both flags, LCP wins. Each matching link overwrites
                        // protection, so the last protected acquisition link decides the single
                        // row.
                        protection = BookDetailParamModel(
                                BookDetailParamModel.Type.Protection,
                                context.getString(R.string.protection),
                                when {
                                    hasLcpProtection -> context.getString(R.string.lcp)
                                    hasAcsProtection -> context.getString(R.string.acs)
                                    else -> null
                                }
                        )
                    }
                }
            }

            // The page count is truncated to an integer before display, so 312.0 shows as "312".
            item.metadata.numberOfPages?.let {

                val detailParamModelItem = BookDetailParamModel()
                detailParamModelItem.type = BookDetailParamModel.Type.PageCount

                detailParamModelItem.name = context.getString(R.string.numberofpages)
                detailParamModelItem.value = it.toInt().toString()

                paramModels.add(detailParamModelItem)
            }

            // The duration is converted to a Long before formatting, so any fractional part is
            // dropped.
            item.metadata.duration?.let {

                val detailParamModelItem = BookDetailParamModel()
                detailParamModelItem.type = BookDetailParamModel.Type.Duration

                detailParamModelItem.name = context.getString(R.string.durations)
                detailParamModelItem.value = TimeFormatter.formatDuration(it.toLong(), context)

                paramModels.add(detailParamModelItem)
            }

            var languages: String? = null
            languages = OPDSUtilities.getInstance(context)
                    .joinLanguages(context, item.metadata.languages)

            // No Language row is added when joinLanguages returns null.
            languages?.let {

                val detailParamModelItem = BookDetailParamModel()
                detailParamModelItem.type = BookDetailParamModel.Type.Language

                detailParamModelItem.name = context.getString(R.string.languages)
                detailParamModelItem.value = it

                paramModels.add(detailParamModelItem)
            }

            // The adapter's main scope runs this after the button actions that bindButtons
            // launched earlier. A matching library copy therefore replaces the primary label and
            // listener that the acquisition link set.
            launch {
                loadAcquisitionState(item)
            }

            protection?.let {
                paramModels.add(it)
            }

            paramRecyclerView.also {
                it.layoutManager = LinearLayoutManager(context).also { ml ->
                    ml.orientation = RecyclerView.HORIZONTAL
                }
                it.itemAnimator = DefaultItemAnimator()
                it.adapter = paramAdapter
                // The same mutable list instance is submitted on every bind after being cleared
                // and refilled.
                paramAdapter.submitList(paramModels)
            }
        }

        /**
         * The loop walks the links in order. A buy link sets the price label and stops the loop.
         * Borrow and subscribe links set the primary button but keep looping, so a later buy link
         * still takes over. Any other link is used only while no primary config exists. In that
         * case it falls back to the publication-wide acquisition link, or to a plain acquisition
         * rel.
         */
        private fun bindButtons(publication: Publication, secondaryButtonDisplayed: Boolean) {
            var buttonConfigModelPrimary: ButtonConfigModel? = null
            var buttonConfigModelSecondary: ButtonConfigModel? = null

            for (linkItem in publication.links) {
                if (linkItem.rels.contains("http://opds-spec.org/acquisition/buy")) {
                    buttonConfigModelPrimary =
                            ButtonConfigModel(ButtonConfigModel.ButtonType.DOWNLOAD, linkItem)
                    primaryButton.visibility = View.VISIBLE
                    primaryButton.text = getPriceLabel(publication)
                    break
                } else if (linkItem.rels.contains("http://opds-spec.org/acquisition/borrow")) {
                    buttonConfigModelPrimary =
                            ButtonConfigModel(ButtonConfigModel.ButtonType.DOWNLOAD, linkItem)
                    primaryButton.visibility = View.VISIBLE
                    primaryButton.text = context.resources.getString(R.string.borrow)

                    // Borrowing an unavailable title becomes "place a hold". A reserved title
                    // hides the button but keeps its space (INVISIBLE), and the listener is still
                    // attached.
                    linkItem.properties.availability?.also { availability ->
                        if (availability.state == Availability.State.UNAVAILABLE) {
                            primaryButton.text = context.resources.getString(R.string.placeahold)
                        } else if (availability.state == Availability.State.RESERVED) {
                            primaryButton.visibility = View.INVISIBLE
                        }
                    }
                } else if (linkItem.rels.contains("http://opds-spec.org/acquisition/subscribe")) {
                    buttonConfigModelPrimary =
                            ButtonConfigModel(ButtonConfigModel.ButtonType.DOWNLOAD, linkItem)
                    primaryButton.visibility = View.VISIBLE
                    primaryButton.text = context.resources.getString(R.string.subscribe)
                } else if (buttonConfigModelPrimary == null) {
                    val acquisitionLinkItem = publication.acquisitionLink()
                    if (acquisitionLinkItem != null) {
                        buttonConfigModelPrimary =
                                ButtonConfigModel(
                                        ButtonConfigModel.ButtonType.DOWNLOAD,
                                        acquisitionLinkItem
                                )
                        primaryButton.visibility = View.VISIBLE
                        primaryButton.text = acquisitionLinkItem.actionTitle(context)

                        // When the chosen acquisition is an RWPM manifest and the read button is
                        // not shown, the non-RWPM acquisition link takes the secondary button.
                        if (acquisitionLinkItem.mediaType.isRwpm && !secondaryButtonDisplayed) {
                            publication.acquisitionLinkWithoutRwpm()?.also {
                                buttonConfigModelSecondary =
                                        ButtonConfigModel(ButtonConfigModel.ButtonType.DOWNLOAD, it)
                                secondaryButton.text = it.actionTitle(context)
                                secondaryButton.visibility = View.VISIBLE
                            }
                        }
                    } else if (linkItem.rels.contains("http://opds-spec.org/acquisition")) {
                        buttonConfigModelPrimary =
                                ButtonConfigModel(ButtonConfigModel.ButtonType.DOWNLOAD, linkItem)
                        primaryButton.visibility = View.VISIBLE
                        primaryButton.text = context.resources.getString(R.string.download)
                    }
                }
            }
            // A null primary config is passed too, and buttonActionCoroutine then returns without
            // attaching a listener.
            launchButtonAction(publication, buttonConfigModelPrimary, false)

            buttonConfigModelSecondary?.let {
                launchButtonAction(publication, it, true)
            }
        }

        /**
         * Tapping always opens the read-online link externally, whatever its media type.
         */
        private fun bindReadOnline(publication: Publication, linkItem: Link) {
            secondaryButton.text = context.getString(R.string.read_online)
            secondaryButton.setOnClickListener {
                OPDSUtilities.getInstance(context).openExternally(linkItem, context)
            }
        }

        /**
         * Returns true only when a read-online or sample link was bound. The visibility set at the
         * start survives only in those two branches. A read-online link takes priority over a
         * sample link.
         */
        private fun bindReadButton(publication: Publication): Boolean {
            secondaryButton.visibility = View.VISIBLE
            val readOnline = publication.readOnlineLink()
            val sample = OPDSUtilities.getInstance(context).findSampleLink(publication.links)
            if (readOnline != null) {
                bindReadOnline(publication, readOnline)
            } else if (sample != null) {
                fetchLinkDetails(publication, sample)
            } else {
                secondaryButton.visibility = View.INVISIBLE
            }
            // bind passes this result to bindButtons, which keeps the RWPM fallback off a
            // secondary button that is already in use.
            return secondaryButton.visibility == View.VISIBLE
        }

        /**
         * Shown for publications whose only acquisition is ACSM. Both action buttons are removed
         * from layout and replaced by the tips text.
         */
        private fun showUnavailableState() {
            primaryButton.visibility = View.GONE
            secondaryButton.visibility = View.GONE
            acsTipsButton.visibility = View.VISIBLE
            // LinkMovementMethod makes any links inside the tips text respond to taps.
            acsTipsButton.movementMethod = LinkMovementMethod.getInstance()
        }

        /**
         * Shows a dialog that is not indeterminate and not cancelable, so only dismissLoading
         * closes it.
         */
        fun showLoading() {
            progressDialog =
                    ProgressDialog.show(
                            context,
                            null,
                            context.getString(R.string.loading),
                            false,
                            false
                    )
        }

        /**
         * Steps run in a fixed order. The read button is bound before the acquisition buttons so
         * its result can be passed on. buildParamList runs after both, so its library lookup is
         * launched last.
         */
        fun bind(publication: Publication) {
            this.publication = publication
            // Glide loads the cover URL into the image view. The tap handler looks up the cover
            // link separately and may pass a null href to the image browser.
            Glide.with(context)
                    .load(OPDSUtilities.getInstance(context).getCoverUrl(publication))
                    .into(coverImage)
            coverImage.setOnClickListener {
                val image = OPDSUtilities.getInstance(context).findCoverLink(publication)
                ImageBrowserActivity.start(context, image?.href)
            }

            titleView.text = publication.metadata.title

            bindAuthors(authorLayout, publication.metadata.mainContributors)

            if (publication.hasOnlyAcsmAcquisition()) {
                showUnavailableState()
            } else {
                acsTipsButton.visibility = View.GONE
                // bindReadButton runs first, as an argument, so the secondary button's state is
                // settled before the acquisition loop reads it.
                bindButtons(publication, bindReadButton(publication))
            }
            aboutContainer.setOnClickListener {
                OPDSBookMetadataActivity.start(context, publication)
            }
            // The description is set only when present. A publication without one leaves whatever
            // text the view already had.
            publication.metadata.description?.also { descriptionView.setHtmlWithImages(it) }

            // Chips from an earlier bind are cleared first, so subjects are not duplicated.
            chipGroup.removeAllViews()
            for (subject in publication.metadata.subjects) {
                addSubjectChip(chipGroup, subject)
            }

            buildParamList(publication)

            val entryLink = OPDSUtilities.getInstance(context).findEntryLink(publication.links)

            // The entry link's media type decides the layout. Audiobooks get the track list and
            // lose the header buttons. Everything else, including a publication with no entry
            // link, gets the reverse.
            if (entryLink?.mediaType?.matchesAny(MediaType.READIUM_AUDIOBOOK, MediaType.READIUM_AUDIOBOOK_MANIFEST) == true) {

                audioBookRecyclerView.visibility = View.VISIBLE
                setupAudioTracks(publication)
                headerButtonStub.visibility = View.GONE

            } else {

                audioBookRecyclerView.visibility = View.GONE
                headerButtonStub.visibility = View.VISIBLE
            }
        }

        /**
         * Launched on the adapter scope, so the sample label and listener are applied
         * asynchronously after bindReadButton returns.
         */
        fun fetchLinkDetails(publication: Publication, linkItem: Link) {
            launch {
                fetchLinkDetailsCoroutine(publication, linkItem)
            }
        }

        /**
         * Does nothing when no dialog was shown or the dialog is already closed.
         */
        fun dismissLoading() {
            progressDialog?.run {
                if (isShowing) {
                    dismiss()
                }
            }
        }

        /**
         * Views from an earlier bind are removed first. The childCount check caps the display at
         * three authors, so with five contributors only the first three appear. Authors with an
         * OPDS link get the primary color and open their feed. The rest get a no-op listener.
         */
        fun bindAuthors(authorLayout: AutoLinefeedLayout, authors: List<Contributor>) {
            authorLayout.removeAllViews()

            authors.let {
                for (author in it) {
                    if (authorLayout.childCount < 3) {
                        val tv = LayoutInflater.from(context).inflate(R.layout.text_author, null) as TextView
                        tv.text = author.name
                        val opdsLink = OPDSUtilities.getInstance(context).findOpdsLink(author.links)
                        if (opdsLink != null) {
                            tv.setTextColor(context.resources.getColor(R.color.colorPrimary_two))
                            tv.setOnClickListener(AuthorClickListener(opdsLink, this, authorLayout))
                        } else {
                            tv.setTextColor(context.resources.getColor(R.color.text_primary))
                            tv.setOnClickListener(AuthorNoLinkClick)
                        }
                        authorLayout.addView(tv)
                    }
                }
            }
        }

        /**
         * HTML links open outside the app. Any other type opens the bottom sheet with the OPDS
         * action for this holder's current publication.
         */
        fun openLink(link: Link) {
            if (link.mediaType.isHtml) {
                OPDSUtilities.getInstance(context).openExternally(link, context)
            } else {
                BookInfoBottomSheetDialogFragment.newInstanceWithLink(
                        publication,
                        BookInfoBottomSheetDialogFragment.getOpdsAction(),
                        link
                )
                        .show(context.supportFragmentManager, "Dialog")
            }
        }
    }
}
