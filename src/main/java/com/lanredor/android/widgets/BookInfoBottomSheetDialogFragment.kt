/*
 * Shows a bottom sheet with a book's details and actions, either for a book already in the local
 * database or for one taken from an OPDS catalog. initViews binds the views, reads the action
 * type, link and publication from the arguments, and builds one of two layouts. The local layout
 * gets cover, contributors, progression and edit, delete, offload, return and renew actions. The
 * remote layout routes its buttons through handleLink, which chooses by rel and media type whether
 * to show a hold status or hand the link to OPDSUtilities.openLink with this fragment as listener.
 * Progress then comes back through onLcpProgress, onOpdsUrlLoaded and EventBus download events,
 * all shown in the status layout, with the publication, link, borrowed and actionType fields
 * shared along that path.
 */
package com.lanredor.android.widgets

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.lanredor.android.R
import com.lanredor.android.bean.ButtonConfigModel
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.MPublicationSubject
import com.lanredor.android.ui.common.ProgressBottomSheet
import com.lanredor.android.utils.BookOpenUtilities
import com.lanredor.android.utils.FileDownloadUtilities
import com.lanredor.android.utils.OPDSUtilities
import com.lanredor.android.utils.UrlHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import com.lanredor.android.bean.DownloadModel
import com.lanredor.android.bean.config.BrandingConfig
import com.lanredor.android.bean.event.BookRenewEvent
import com.lanredor.android.bean.event.BookReturnEvent
import com.lanredor.android.bean.event.EditCollectionsSuccessEvent
import com.lanredor.android.bean.event.EditSubjectsSuccessEvent
import com.lanredor.android.bean.event.ImportBookFinishedEvent
import com.lanredor.android.data.database.bean.MCollection
import com.lanredor.android.data.database.bean.MSubject
import com.lanredor.android.utils.Logger
import com.lanredor.android.utils.UiHelper
import com.lanredor.android.utils.TimeFormatter
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.utils.delegates.isStarted
import com.lanredor.android.utils.http.acquisitionLink
import com.lanredor.android.utils.http.acquisitionLinkWithoutRwpm
import com.lanredor.android.utils.http.actionTitle
import com.lanredor.android.utils.http.hasOnlyAcsmAcquisition
import com.lanredor.android.utils.http.mainContributors
import com.lanredor.android.utils.http.readOnlineLink
import com.lanredor.android.ui.bookshelf.listener.PublicationListener
import com.lanredor.android.ui.opds.OpdsClient
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.book.presenter.ReadingProgressManager
import app.book.mvp.base.view.ReadingProgressView
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import com.bumptech.glide.Glide
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.readium.r2.shared.extensions.getPublicationOrNull
import org.readium.r2.shared.extensions.putPublication
import org.readium.r2.shared.opds.Availability
import org.readium.r2.shared.opds.ParseData
import org.readium.r2.shared.publication.filterByRel
import org.readium.r2.shared.publication.opds.availability
import org.readium.r2.shared.publication.opds.holds
import org.readium.r2.shared.publication.opds.price
import org.readium.r2.shared.util.mediatype.MediaType
import timber.log.Timber
import kotlin.coroutines.CoroutineContext

/**
 * Acts as its own coroutine scope for the plain launch calls, and as the listener that
 * OPDSUtilities.openLink and OpdsClient results report back to. EventBus delivery starts in
 * initViews and stops in onDestroyView.
 */
class BookInfoBottomSheetDialogFragment:
    BottomSheetDialogBase<ReadingProgressManager>(), ReadingProgressView,
    CoroutineScope,
    UrlHandler.PublicationLoadAndHoldListener {
    /**
     * Database id of the local book. It is set only in setUpViewForLocalBook and read by
     * loadData's queries and by SubjectChoiceCallback, so it stays 0 when no MPublication is in
     * the arguments.
     */
    var publicationId = 0

    private lateinit var coverView: ImageView
    private lateinit var titleView: TextView
    private lateinit var authorView: TextView
    private lateinit var progressionView: TextView
    private lateinit var editSubjectsButton: View
    private lateinit var editCollectionsButton: View
    private lateinit var swapVersionButton: View
    private lateinit var swapVersionButtonTitle: TextView
    private lateinit var swapVersionButtonIcon: ImageView
    private lateinit var deleteButton: View
    private lateinit var primaryButton: TextView
    private lateinit var secondaryButton: TextView
    private lateinit var remoteLayout: LinearLayout
    private lateinit var localActionLayout: LinearLayout
    private lateinit var returnActionLayout: LinearLayout
    private lateinit var extendActionLayout: LinearLayout
    private lateinit var opdsStatusLayout: LinearLayout
    private lateinit var visibilityLayout: LinearLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var statusView: TextView
    private lateinit var actionButton: TextView
    private lateinit var tvvisibility: TextView
    private lateinit var ivvisibility: ImageView

    /**
     * Assigned only by the loadData observers for LOCAL_ACTION. Reading it before the first
     * emission throws UninitializedPropertyAccessException, so the edit dialogs depend on that
     * emission having arrived.
     */
    lateinit var mAllCollections: List<MCollection>
    lateinit var mAllSubjects: List<MSubject>

    /**
     * Remote publication from the arguments. onOpdsUrlLoaded replaces it with the fetched one,
     * which is why onDownloadProgress and onBookImported read the arguments copy instead.
     */
    var publication: Publication? = null
    /**
     * Link passed through newInstanceWithLink. It drives OPDS_ACTION and is the fallback entry
     * link in handleLink.
     */
    var link: Link? = null
    /**
     * Set to true when a borrow link is seen in setupButtons or OPDS_ACTION, and never set back to
     * false here. It switches the completion texts to the loan wording in handleLink,
     * onDownloadProgress and onLcpProgress.
     */
    var borrowed: Boolean = false
    /**
     * Publication fetched by onOpdsUrlLoaded; onLcpProgress reads its LCP license link for the
     * loan expiry.
     */
    private var loadedPublication: Publication? = null
    /**
     * -1 when there are no arguments, and 0 when the arguments lack the key; neither value builds
     * a layout in initViews.
     */
    var actionType: Int = -1
    /**
     * Current collections of the local book, cleared and refilled by each loadData emission; it is
     * used to preselect entries in showCollectionsDialog.
     */
    var selectedCollections: MutableList<MCollection> = ArrayList()
    /**
     * Current subjects of the local book. loadData refills it and SubjectChoiceCallback replaces
     * it with the user's choice before saving.
     */
    var selectedSubjects: MutableList<MSubject> = ArrayList()
    /**
     * Lazy because requireContext only works once the fragment is attached; it is first read in
     * setUpViewForLocalBook.
     */
    private val brandingConfig: BrandingConfig by lazy {
        BrandingConfig.get(requireContext())
    }

    companion object {
        /**
         * Bundle keys shared by the factory methods and the readers in initViews,
         * setUpViewForLocalBook, onDownloadProgress and onBookImported.
         */
        private const val actionTypeKey = "action_type"
        private const val dataKey = "data"
        private const val linkKey = "link"

        /**
         * Action types handed to the factories; initViews builds the local layout for LOCAL_ACTION
         * and the remote one for the other two.
         */
        private const val LOCAL_ACTION = 1
        private const val REMOTE_ACTION = 2
        private const val OPDS_ACTION = 3

        fun getLocalAction(): Int {
            return LOCAL_ACTION
        }

        fun getRemoteAction(): Int {
            return REMOTE_ACTION
        }

        fun getOpdsAction(): Int {
            return OPDS_ACTION
        }

        /**
         * Kept in the companion, so one value is shared by every instance. A later newInstance
         * replaces it, and dismissing any instance clears it through onDismiss.
         */
        private var listener: PublicationListener? = null
        fun getListener() = listener
        fun setListener(onViewClickListener: PublicationListener?) {
            listener = onViewClickListener
        }

        /**
         * Builds a sheet for a local book. The MPublication is serialized into the arguments under
         * dataKey, and the listener receives delete clicks.
         */
        fun newInstance(
            data: MPublication,
            actionType: Int,
            onViewClickListener: PublicationListener
        ): BookInfoBottomSheetDialogFragment {
            setListener(onViewClickListener)
            val bottomSheetDialogFragment = BookInfoBottomSheetDialogFragment()
            val bundle = Bundle()
            bundle.putSerializable(dataKey, data)
            bundle.putInt(actionTypeKey, actionType)
            bottomSheetDialogFragment.arguments = bundle
            return bottomSheetDialogFragment
        }

        /**
         * Builds a sheet for a catalog publication without a listener. With null data no
         * publication is stored, and setUpViewForRemoteBook then returns without filling anything.
         */
        fun newInstanceFromPublication(
            data: Publication?,
            actionType: Int,
        ): BookInfoBottomSheetDialogFragment {
            val bottomSheetDialogFragment = BookInfoBottomSheetDialogFragment()
            val bundle = Bundle()
            data?.let { bundle.putPublication(it) }
            bundle.putInt(actionTypeKey, actionType)
            bottomSheetDialogFragment.arguments = bundle
            return bottomSheetDialogFragment
        }

        /**
         * Like newInstanceFromPublication, but it also stores the link that OPDS_ACTION hands
         * straight to handleLink when the view is built.
         */
        fun newInstanceWithLink(
            data: Publication?,
            actionType: Int,
            link: Link,
        ): BookInfoBottomSheetDialogFragment {
            val bottomSheetDialogFragment = BookInfoBottomSheetDialogFragment()
            val bundle = Bundle()
            data?.let { bundle.putPublication(it) }
            bundle.putInt(actionTypeKey, actionType)
            bundle.putParcelable(linkKey, link)
            bottomSheetDialogFragment.arguments = bundle
            return bottomSheetDialogFragment
        }

    }

    /**
     * check secondary button visibility
     * @return true when visibility is visible
     */
    private fun setupSecondaryButton(publication: Publication): Boolean {
        // Without a context it returns false and leaves the button as it was, so setupButtons may
        // still give the secondary button the non-RWPM alternative.
        val context = context ?: return false
        secondaryButton.visibility = View.VISIBLE
        val readOnline = publication.readOnlineLink()
        val sampleLink = OPDSUtilities.getInstance(context).findSampleLink(publication.links)
        // Read online comes first, then a sample link; with neither, INVISIBLE hides the button
        // but keeps its space. In both shown cases the button stays VISIBLE, so the result is true
        // even though launchSecondaryDownload sets its text later in a coroutine.
        if (readOnline != null) {
            setupReadOnlineButton(publication, readOnline)
        } else if (sampleLink != null) {
            launchSecondaryDownload(publication, sampleLink)
        } else {
            secondaryButton.visibility = View.INVISIBLE
        }
        return secondaryButton.visibility == View.VISIBLE
    }

    private fun setupReadOnlineButton(
        publication: Publication,
        readOnlineLink: Link
    ) {
        // Without an activity the button keeps its earlier text and click, yet
        // setupSecondaryButton still reports it as visible.
        val activityNonNull = activity ?: return
        secondaryButton.text = getString(R.string.read_online)
        secondaryButton.setOnClickListener {
            // Hands the read-online href to whatever app handles ACTION_VIEW for that URI, outside
            // this sheet.
            activityNonNull.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(readOnlineLink.href)))
        }
    }

    /**
     * Uses requireView, so it can only run after the view exists. initViews calls it first because
     * every setup method writes to these lateinit views.
     */
    private fun bindViews() {
        coverView = requireView().findViewById(R.id.iv_cover)
        titleView = requireView().findViewById(R.id.tv_title)
        authorView = requireView().findViewById(R.id.tv_author)
        progressionView = requireView().findViewById(R.id.tv_progression)
        editSubjectsButton = requireView().findViewById(R.id.btn_edit_categories)
        editCollectionsButton = requireView().findViewById(R.id.btn_edit_collections)
        swapVersionButton = requireView().findViewById(R.id.btn_swapVersion)
        swapVersionButtonTitle = requireView().findViewById(R.id.btn_swapVersionTitle)
        swapVersionButtonIcon = requireView().findViewById(R.id.btn_swapVersionIcon)
        deleteButton = requireView().findViewById(R.id.btn_delete)
        primaryButton = requireView().findViewById(R.id.btn_primary)
        secondaryButton = requireView().findViewById(R.id.btn_secondary)
        remoteLayout = requireView().findViewById(R.id.ll_remote)
        localActionLayout = requireView().findViewById(R.id.ll_action_local)
        returnActionLayout = requireView().findViewById(R.id.ll_return)
        extendActionLayout = requireView().findViewById(R.id.ll_extend)
        opdsStatusLayout = requireView().findViewById(R.id.ll_status_opds)
        visibilityLayout = requireView().findViewById(R.id.ll_visibility)
        progressBar = requireView().findViewById(R.id.progressbar)
        statusView = requireView().findViewById(R.id.tv_status)
        actionButton = requireView().findViewById(R.id.btn_action)
        tvvisibility = requireView().findViewById(R.id.tv_visibility)
        ivvisibility = requireView().findViewById(R.id.iv_visibility)
    }

    /**
     * A download already tracked for the publication takes priority: its progress is shown and no
     * new request starts. Otherwise the rels are tested in order: buy, borrow, subscribe,
     * non-sample LCP license, non-sample audiobook, EPUB or PDF, then a generic acquisition and
     * finally a sample. A link matching none of them does nothing.
     */
    private fun handleLink(link: Link) {
        val publication = publication ?: return
        val activity = activity ?: return

        // The entry link found in the publication is preferred; the link field from the arguments
        // is the fallback, and both may be null.
        val entryLink = OPDSUtilities.getInstance(activity).findEntryLink(publication.links) ?: this.link
        val downloadModel = FileDownloadUtilities.getInstance(activity).findDownloadModel(publication)
        if (downloadModel != null) {
            Logger.logInfo("downloadModel not null")
            showStatusView(false)
            onDownloadProgress(downloadModel)
        } else {
            // Rel sets are compared by exact string, so a sample link fails the generic
            // acquisition test and only the sample branch of the final when can take it.
            val isSample = link.rels.contains("http://opds-spec.org/acquisition/sample")
            if (link.rels.contains("http://opds-spec.org/acquisition/buy")) {
                // buy
                showStatusView(true)
                OPDSUtilities.getInstance(activity).openLink(this, link, entryLink, publication, this)
            } else if (link.rels.contains("http://opds-spec.org/acquisition/borrow")) {
                // borrow; a link without availability is borrowed like an available one, as openLink does
                link.properties.availability.let { availability ->
                    if (availability?.state == Availability.State.RESERVED) {
                        // place a hold
                        showStatusView(false)
                        // The hold message is built by appending. The hold text comes first, then
                        // the until date through publication_util_message, then the queue place;
                        // for example position 3 and total 10 are appended only when both are
                        // present.
                        var message = getString(R.string.in_hold_queue)
                        availability?.until?.let {
                            message += String.format(getString(R.string.publication_util_message), TimeFormatter.formatDate(it))
                        }

                        link.properties.holds?.let { holds ->
                            val total = holds.total
                            val position = holds.position
                            if (total != null && position != null) {
                                message += String.format(getString(R.string.publication_total_message), position, total)
                            }
                        }
                        onLoadOrHoldStatusCallback(message, null)
                    } else {
                        // borrow
                        if (availability?.state == Availability.State.READY) {
                            var message = getString(R.string.loan_available_now)
                            availability?.until?.let {
                                message += String.format(getString(R.string.loan_expire_on_message), TimeFormatter.formatDate(it))
                            }
                            onLoadOrHoldStatusCallback(message, null)
                        }
                        showStatusView(true)
                        // Only this openLink call is launched in the view lifecycle scope, so it
                        // is cancelled together with the view.
                        viewLifecycleOwner.lifecycleScope.launch {
                            OPDSUtilities.getInstance(activity).openLink(
                                this@BookInfoBottomSheetDialogFragment,
                                link,
                                entryLink,
                                publication,
                                this@BookInfoBottomSheetDialogFragment
                            )
                        }
                    }
                }
            } else if (link.rels.contains("http://opds-spec.org/acquisition/subscribe")) {
                showStatusView(true)
                OPDSUtilities.getInstance(activity).openLink(this, link, entryLink, publication, this)
            } else if (link.rels.contains("http://opds-spec.org/acquisition") && !isSample && (link.mediaType.matches(MediaType.LCP_LICENSE_DOCUMENT))) {
                showStatusView(true)
                OPDSUtilities.getInstance(activity).openLink(this, link, entryLink, publication, this)
                // The status text is set after openLink returns and reports a loan download for
                // borrowed books, or a plain loading text otherwise.
                if (borrowed) {
                    onLoadOrHoldStatusCallback(getString(R.string.loan_downloading), null)
                } else {
                    onLoadOrHoldStatusCallback(getString(R.string.loading), null)
                }
            } else if (!isSample && link.mediaType.matchesAny(MediaType.READIUM_AUDIOBOOK, MediaType.READIUM_AUDIOBOOK_MANIFEST)) {
                // The UI work is wrapped in runOnUiThread, so the views change on the main thread
                // whichever thread calls handleLink.
                requireActivity().runOnUiThread {
                    showStatusView(true)
                    OPDSUtilities.getInstance(activity).openLink(this, link, entryLink, publication, this)
                    onLoadOrHoldStatusCallback(getString(R.string.loading), null)
                }
            } else if (!isSample && link.mediaType.matches(MediaType.EPUB)) {
                showStatusView(true)
                OPDSUtilities.getInstance(activity).openLink(this, link, entryLink, publication, this)
                onLoadOrHoldStatusCallback(getString(R.string.loading), null)
            } else if (!isSample && link.mediaType.matches(MediaType.PDF)) {
                showStatusView(true)
                OPDSUtilities.getInstance(activity).openLink(this, link, entryLink, publication, this)
                onLoadOrHoldStatusCallback(getString(R.string.loading), null)
            } else {
                // Runs when none of the specific rels or media types matched, for example a
                // generic acquisition link with an unlisted media type, or a sample of any type.
                when {
                    link.rels.contains("http://opds-spec.org/acquisition") -> {
                        showStatusView(true)
                        OPDSUtilities.getInstance(activity).openLink(this, link, entryLink, publication, this)
                        onLoadOrHoldStatusCallback(getString(R.string.loading), null)
                    }
                    link.rels.contains("http://opds-spec.org/acquisition/sample") -> {
                        // sample
                        showStatusView(true)
                        OPDSUtilities.getInstance(activity).openLink(this, link, entryLink, publication, this)
                        onLoadOrHoldStatusCallback(getString(R.string.loading), null)
                    }
                }
            }
        }
    }

    /**
     * True only for a parse result that holds a publication and no feed; a null result or a feed
     * page gives false, and onOpdsUrlLoaded then only logs.
     */
    private fun isPublicationOnly(parseData: ParseData?): Boolean {
        val publication = parseData?.publication
        val feed = parseData?.feed
        return (publication != null && feed == null)
    }

    /**
     * Links are scanned in order, and each match overwrites the earlier choice. Only a buy link
     * ends the scan, so the last matching link decides unless a buy link comes first. Any link
     * that is not buy, borrow or subscribe (a cover link, say) takes the else branch only while no
     * button link is chosen yet, and that branch uses data.acquisitionLink() rather than that link.
     */
    private fun setupButtons(data: Publication, mainButton: TextView, priceSuffix: String, secondaryButtonDisplayed: Boolean) {
        // Without a context the function returns before any button changes, so no click handler is
        // attached.
        val context = context ?: return

        // When only ACSM acquisitions exist, the tips replace both buttons and no link is chosen.
        // launchButtonDownload then gets null and attaches nothing.
        val hasOnlyAcsm = data.hasOnlyAcsmAcquisition()
        var dstMainButtonLink: ButtonConfigModel? = null
        var dstSecondaryButtonLink: ButtonConfigModel? = null
        when {
            hasOnlyAcsm -> {
                showAcsTips()
            }
            else -> {
                for (link in data.links) {
                    if (link.rels.contains("http://opds-spec.org/acquisition/buy")) {
                        // buy
                        dstMainButtonLink = ButtonConfigModel(ButtonConfigModel.ButtonType.DOWNLOAD, link)
                        mainButton.visibility = View.VISIBLE
                        // The buy label is the price text worked out in setUpViewForRemoteBook; it
                        // is empty when no link carries a price.
                        mainButton.text = priceSuffix
                        break
                    } else if (link.rels.contains("http://opds-spec.org/acquisition/borrow")) {
                        // borrow
                        borrowed = true
                        dstMainButtonLink = ButtonConfigModel(ButtonConfigModel.ButtonType.DOWNLOAD, link)
                        mainButton.visibility = View.VISIBLE
                        mainButton.text = requireActivity().resources.getString(R.string.borrow)
                        // UNAVAILABLE changes the label to place a hold; RESERVED hides the button
                        // but keeps its space, since the hold status is shown instead. Any other
                        // state, or no availability at all, keeps the borrow label.
                        link.properties.availability?.let { availability ->
                            if (availability.state == Availability.State.UNAVAILABLE) {
                                // place a hold
                                mainButton.text = requireActivity().resources.getString(R.string.placeahold)
                            } else if (availability.state == Availability.State.RESERVED) {
                                // hide bottom button
                                mainButton.visibility = View.INVISIBLE
                            }
                        }
                    } else if (link.rels.contains("http://opds-spec.org/acquisition/subscribe")) {
                        // subscribe
                        dstMainButtonLink = ButtonConfigModel(ButtonConfigModel.ButtonType.DOWNLOAD, link)
                        mainButton.visibility = View.VISIBLE
                        mainButton.text = requireActivity().resources.getString(R.string.subscribe)
                    } else if (dstMainButtonLink == null) {
                        // any acquisition
                        data.acquisitionLink()?.let { acquisitionLink ->
                            if (acquisitionLink.mediaType.matches(MediaType.ACSM)) {
                                showAcsTips()
                            } else {
                                // The main button is configured from data.acquisitionLink(), not
                                // from the loop's own link, so every later non-matching link
                                // repeats the same work until a buy, borrow or subscribe link
                                // replaces the choice.
                                dstMainButtonLink = ButtonConfigModel(ButtonConfigModel.ButtonType.DOWNLOAD, acquisitionLink)
                                mainButton.visibility = View.VISIBLE
                                mainButton.text = acquisitionLink.actionTitle(context)
                                // For an RWPM main link, the secondary button offers the alternate
                                // non-RWPM acquisition from acquisitionLinkWithoutRwpm, but only when
                                // setupSecondaryButton has not already given it a role.
                                if (acquisitionLink.mediaType.isRwpm && !secondaryButtonDisplayed) {
                                    data.acquisitionLinkWithoutRwpm()?.let {
                                        dstSecondaryButtonLink = ButtonConfigModel(ButtonConfigModel.ButtonType.DOWNLOAD, it)
                                        secondaryButton.text = it.actionTitle(context)
                                        secondaryButton.visibility = View.VISIBLE
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Click handlers are attached only after the scan, so they use the final choice. A null
        // main choice leaves the primary button without a new handler.
        launchButtonDownload(data, dstMainButtonLink, false)
        dstSecondaryButtonLink?.let {
            launchButtonDownload(data, it, true)
        }
    }

    /**
     * GONE removes both buttons from the layout, so the tips take their place. LinkMovementMethod
     * makes links inside the tips text respond to taps.
     */
    private fun showAcsTips() {
        val primaryBtn = requireView().findViewById<TextView>(R.id.btn_primary)
        val secondaryBtn = requireView().findViewById<TextView>(R.id.btn_secondary)
        primaryBtn.visibility = View.GONE
        secondaryBtn.visibility = View.GONE
        val acsTipsBtn = requireView().findViewById<TextView>(R.id.acs_tips_btn)
        acsTipsBtn.visibility = View.VISIBLE
        acsTipsBtn.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun launchButtonDownload(
        publication: Publication,
        buttonConfigModel: ButtonConfigModel?,
        isSecondaryButton: Boolean,
    ) {
        // The click handler is attached in a coroutine on the main dispatcher, so it is set after
        // the current call returns. A null config or null link returns before anything changes.
        launch {
            val buttonLink = buttonConfigModel?.mLink ?: return@launch
            val button = if (isSecondaryButton) secondaryButton else primaryButton
            button.setOnClickListener {
                handleLink(buttonLink)
            }
        }
    }

    private fun launchSecondaryDownload(
        publication: Publication,
        link: Link,
    ) {
        // The label and click are set in a main-dispatcher coroutine. The click goes through
        // handleLink, where a sample link reaches the sample branch of the final when.
        launch {
            secondaryButton.text = getString(R.string.read_sample)
            secondaryButton.setOnClickListener {
                handleLink(link)
            }
        }
    }

    /**
     * Builds the name list and preselected indices in one pass. The labeled return moves on to the
     * next collection after its first match, so duplicate ids in the selection add an index only
     * once. For example, all [A(1), B(2), C(3)] with selected [C] give names [A, B, C] and indices
     * [2].
     */
    fun showCollectionsDialog() {
        val collectionNames = mutableListOf<String>()
        val selectedCollectionIndexList = mutableListOf<Int>()
        mAllCollections.forEachIndexed { index, mCollection ->
            collectionNames.add(mCollection.name)
            selectedCollections.forEach {
                if (it.id == mCollection.id) {
                    selectedCollectionIndexList.add(index)
                    return@forEachIndexed
                }
            }
        }
        val preselectedCollectionIndices = selectedCollectionIndexList.toIntArray()
        MaterialDialog(requireActivity()).title(R.string.edit_collections)
            .listItemsMultiChoice(items = collectionNames, initialSelection = preselectedCollectionIndices, selection = CollectionSelectionCallback(this))
            .positiveButton(R.string.apply)
            .negativeButton(R.string.cancel) { click ->
                click.dismiss()
            }
            .show()
    }

    /**
     * Same index building as the collections dialog. allowEmptySelection lets the user apply with
     * nothing checked, which saves an empty subject list, while the collections dialog keeps the
     * library default for that option.
     */
    fun showSubjectsDialog() {
        val subjectNames = mutableListOf<String>()
        val selectedSubjectIndexList = mutableListOf<Int>()
        mAllSubjects.forEachIndexed { index, mSubject ->
            subjectNames.add(mSubject.name)
            selectedSubjects.forEach {
                if (it.id == mSubject.id) {
                    selectedSubjectIndexList.add(index)
                    return@forEachIndexed
                }
            }
        }
        val preselectedSubjectIndices = selectedSubjectIndexList.toIntArray()
        MaterialDialog(requireActivity()).title(R.string.edit_subjects)
            .listItemsMultiChoice(items = subjectNames, initialSelection = preselectedSubjectIndices, allowEmptySelection = true, selection = SubjectChoiceCallback())
            .positiveButton(R.string.apply)
            .negativeButton(R.string.cancel) { click ->
                click.dismiss()
            }
            .show()
    }

    /**
     * Coroutines started with plain launch run on the main thread, so their bodies can touch views
     * directly. They are not bound to viewLifecycleOwner, unlike the lifecycleScope launches in
     * handleLink and onOpdsUrlLoaded.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * Each edit result needs an attached activity; without one neither the toast nor the success
     * event is produced.
     */
    fun onEditCollectionsFailed() {
        val activity = activity ?: return
        ToastHelper.showShort(activity, getString(R.string.edit_collections_failed))
    }

    fun onEditCollectionsSucceeded() {
        val activity = activity ?: return
        ToastHelper.showShort(activity, getString(R.string.edit_collections_successfully))
        // The event lets other screens that subscribe to it reload the book's collections.
        EventBus.getDefault().post(EditCollectionsSuccessEvent(true))
    }

    fun onEditSubjectsFailed() {
        val activity = activity ?: return
        ToastHelper.showShort(activity, getString(R.string.edit_subjects_failed))
    }

    fun onEditSubjectsSucceeded() {
        val activity = activity ?: return
        ToastHelper.showShort(activity, getString(R.string.edit_subjects_successfully))
        EventBus.getDefault().post(EditSubjectsSuccessEvent(true))
    }

    override fun initData() {
        // Creates the presenter that loadData queries for collections and subjects.
        presenter = ReadingProgressManager()
    }

    override fun initViews() {
        bindViews()

        // When arguments exist but lack the key, getInt returns 0, which matches no action
        // constant, so neither layout is built; only null arguments give -1.
        actionType = arguments?.getInt(actionTypeKey) ?: -1
        link = arguments?.getParcelable(linkKey)
        publication = arguments?.getPublicationOrNull()
        if (actionType == LOCAL_ACTION) {
            setUpViewForLocalBook()
        } else if (actionType == REMOTE_ACTION || actionType == OPDS_ACTION) {
            setUpViewForRemoteBook()
        }
        // EventBus throws when the same subscriber registers twice, so registration is guarded in
        // case initViews runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun loadData() {
        setState(1006)
        val presenter = presenter
        // Only local books load collections and subjects. Each flow is observed for the view's
        // lifetime, so later database changes refresh the lists the dialogs read.
        if (actionType == LOCAL_ACTION && presenter != null) {
            presenter.getAllCollections(requireActivity()).asLiveData().observe(viewLifecycleOwner, Observer {
                mAllCollections = it
            })
            presenter.getAllSubjects(requireActivity()).asLiveData().observe(viewLifecycleOwner, Observer {
                mAllSubjects = it
            })
            // Uses publicationId, so setUpViewForLocalBook must have run before loadData for the
            // query to target this book.
            presenter.getPublicationCollections(requireActivity(), publicationId).asLiveData().observe(viewLifecycleOwner, Observer {
                selectedCollections.clear()
                selectedCollections.addAll(it)
            })
            presenter.getPublicationSubjects(requireActivity(), publicationId).asLiveData().observe(viewLifecycleOwner, Observer {
                selectedSubjects.clear()
                selectedSubjects.addAll(it)
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops download and import events once the view is gone, because their handlers write to
        // views bound from it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clears the shared companion listener, which also drops a listener set by a newer
        // instance.
        listener = null
    }

    fun setUpViewForLocalBook() {
        // Returns at once unless the arguments hold an MPublication, leaving the views as
        // inflated.
        val publication = arguments?.getSerializable(dataKey) as? MPublication ?: return
        Glide.with(activity).load(publication.cover).into(coverView)
        titleView.text = publication.title
        // Return and renew appear only when the branding feature is on and the book has an expiry
        // date, meaning it is a loan.
        if (brandingConfig.features.drm.lcp.`return`) {
            returnActionLayout.visibility = if (publication.expires != null) View.VISIBLE else View.GONE
        } else {
            returnActionLayout.visibility = View.GONE
        }
        if (brandingConfig.features.drm.lcp.renew) {
            extendActionLayout.visibility = if (publication.expires != null) View.VISIBLE else View.GONE
        } else {
            extendActionLayout.visibility = View.GONE
        }

        // when `isDownloadable` is true, we set to download action, otherwise we will check `isOffloadable` to set offload action.
        if (publication.isDownloadable) {
            swapVersionButtonTitle.text = getString(R.string.download)
            swapVersionButtonIcon.setImageResource(R.drawable.ic_download)
            swapVersionButton.visibility = View.VISIBLE
        } else if (publication.isOffloadable) {
            swapVersionButtonTitle.text = getString(R.string.offload)
            swapVersionButtonIcon.setImageResource(R.drawable.ic_offload)
            swapVersionButton.visibility = View.VISIBLE
        } else {
            swapVersionButton.visibility = View.GONE
        }

        opdsStatusLayout.visibility = View.GONE

        // Stored so that loadData and SubjectChoiceCallback work on this book's rows.
        this@BookInfoBottomSheetDialogFragment.publicationId = publication.id

        // Contributor names are joined with ", " and updated whenever the database changes; for
        // example [Ann, Bo] give "Ann, Bo" and an empty list gives an empty text.
        CantookDatabase.getDatabase(requireActivity()).publicationContributorDao().observeContributorsOfPublication(publication.id).asLiveData().observe(viewLifecycleOwner, Observer {
            val contributorsBuilder = StringBuilder()
            for (i in it.indices) {
                if (i > 0) {
                    contributorsBuilder.append(", ")
                }
                contributorsBuilder.append(it[i].name)
            }

            authorView.text = contributorsBuilder.toString()
        })

        // The progression is read in a main-dispatcher coroutine and shown through
        // UiHelper.formatProgression.
        launch {
            val publicationDao = CantookDatabase.getDatabase(requireActivity()).publicationDao()
            val progression = publicationDao.getProgression(publication.id)
            progressionView.text = UiHelper.formatProgression(progression)
        }

        // The shared listener receives the book before the sheet closes; with no listener the
        // sheet only closes.
        deleteButton.setOnClickListener {
            listener?.onPublicationClick(publication)
            dismiss()
        }

        editSubjectsButton.setOnClickListener {
            showSubjectsDialog()
        }

        editCollectionsButton.setOnClickListener {
            showCollectionsDialog()
        }

        primaryButton.visibility = View.VISIBLE
        primaryButton.text = publication.openTitle(primaryButton.context)
        // The sheet is dismissed first, then the book opens through the activity if one is still
        // attached.
        primaryButton.setOnClickListener {
            dismiss()
            activity?.let { activity ->
                BookOpenUtilities.getInstance(activity).openBook(activity, publication)
            }
        }

        swapVersionButton.setOnClickListener(OffloadClickListener(this, publication))

        // Return and renew only post events and close the sheet; their subscribers carry out the
        // loan action.
        returnActionLayout.setOnClickListener {
            EventBus.getDefault().post(BookReturnEvent(publication))
            dismiss()
        }
        extendActionLayout.setOnClickListener {
            EventBus.getDefault().post(BookRenewEvent(publication))
            dismiss()
        }

        visibilityLayout.visibility = View.VISIBLE
        // Sets the finished-toggle label and icon from the stored flag, using setVisibilityStatus.
        setVisibilityStatus(publication.finished)
        visibilityLayout.setOnClickListener(FinishedToggleClickListener(this, publication))
    }

    fun setUpViewForRemoteBook() {
        // Returns when no publication came in the arguments or from onOpdsUrlLoaded, leaving the
        // layout unfilled.
        val publication = publication ?: return

        Glide.with(activity)
            .load(OPDSUtilities.getInstance(requireActivity()).getCoverUrl(publication))
            .asBitmap()
            .fitCenter()
            .into(coverView)

        titleView.text = publication.metadata.title

        authorView.text = OPDSUtilities.getInstance(requireActivity()).joinContributorNames(publication.metadata.mainContributors)

        progressionView.visibility = View.GONE
        localActionLayout.visibility = View.GONE

        var priceText = ""
        // Each priced link overwrites priceText, so the last priced link decides and links without
        // a price are skipped. For example, USD with value 4.99 gives "$4.99"; an unlisted code
        // such as JPY with 500 gives "JPY500"; EUR goes through formatPrice.
        for (link in publication.links) {
            val price = link.properties.price?.value ?: continue
            val currency = link.properties.price?.currency
            val symbol = when (currency) {
                "EUR" -> "\u20ac"
                "USD" -> "$"
                "GBP" -> "\uffe1"
                "CAD" -> "C$"
                else -> ""
            }
            priceText =
                if (currency == "EUR") {
                    OPDSUtilities.getInstance(requireActivity()).formatPrice(price)
                } else {
                    if (!TextUtils.isEmpty(symbol)) symbol + price else "$currency$price"
                }
        }

        when (actionType) {
            REMOTE_ACTION -> {
                remoteLayout.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
                // The secondary button is set up first because its result tells setupButtons
                // whether the secondary slot is still free for the non-RWPM alternative.
                val secondaryButtonDisplayed = setupSecondaryButton(publication)
                setupButtons(publication, primaryButton, priceText, secondaryButtonDisplayed)
            }
            OPDS_ACTION -> {
                // OPDS_ACTION hides the buttons and starts acquiring the passed link at once,
                // marking borrow links as loans first.
                remoteLayout.visibility = View.GONE
                link?.let {
                    if (it.rels.contains("http://opds-spec.org/acquisition/borrow")) {
                        // borrow
                        borrowed = true
                    }
                    handleLink(it)
                }
            }
        }
    }

    fun showStatusView(showProgress: Boolean, withButton: Boolean = false) {
        // Does nothing once the fragment is detached. withButton keeps the action buttons visible
        // next to the status, which onLoadOrHoldStatusCallback uses for loans.
        if (isAdded) {
            requireActivity().runOnUiThread {
                if (withButton) {
                    remoteLayout.visibility = View.VISIBLE
                } else {
                    remoteLayout.visibility = View.GONE
                }
                opdsStatusLayout.visibility = View.VISIBLE
                if (showProgress) {
                    progressBar.visibility = View.VISIBLE
                } else {
                    progressBar.visibility = View.GONE
                }
            }
        }
    }

    fun onDownloadProgress(downloadModel: DownloadModel) {
        if (!isAdded) {
            return
        }

        // Events with no publication, no progress or a different title are ignored.
        val publication = downloadModel.publication ?: return
        val dstPublication = arguments?.getPublicationOrNull()
        // Download events for every publication arrive through EventBus. Only those whose title
        // matches the publication in the arguments are shown, so two books with the same title
        // share updates. The arguments copy is used because onOpdsUrlLoaded may replace the
        // publication field.
        if (dstPublication != null && publication.metadata.title == dstPublication.metadata.title) {
            val progress = downloadModel.progress ?: return
            showStatusView(false)
            // Progress is a fraction: 1.0 or more means done, -1.0 means failed, anything else is
            // in flight. For example 0.42 becomes 42, formatted through loading_progression and
            // followed by "% " and the done text.
            if (progress.toDouble() >= 1.0) {
                if (borrowed) {
                    val downloadLink = downloadModel.link
                    if (downloadLink != null) {
                        // The expiry is taken from the download link's availability; with no link
                        // or no until date only the plain loan message is shown.
                        val until = downloadLink.properties.availability?.until?.let {
                            String.format(
                                    getString(R.string.loan_download_successfully_two),
                                    TimeFormatter.formatDate(it)
                            )
                        }

                        if (until != null) {
                            onLoadOrHoldStatusCallback(getString(R.string.loan_download_successfully) + until, null)
                        } else {
                            onLoadOrHoldStatusCallback(getString(R.string.loan_download_successfully), null)
                        }
                    } else {
                        onLoadOrHoldStatusCallback(getString(R.string.loan_download_successfully), null)
                    }
                } else {
                    onLoadOrHoldStatusCallback(getString(R.string.publication_added), null)
                }
            } else if (progress.toDouble() == -1.0) {
                // fail
                onLoadOrHoldStatusCallback(getString(R.string.download_failed), null)
            } else {
                // progress
                val percent = String.format(getString(R.string.loading_progression), (progress.toDouble() * 100).toInt())
                onLoadOrHoldStatusCallback(percent + "% " + getString(R.string.done), null)
            }
        }
    }

    fun setVisibilityStatus(isFinished: Boolean) {
        // A finished book offers to mark it unread with the crossed eye icon; an unfinished one
        // offers mark as read.
        if (isFinished) {
            tvvisibility.text = getString(R.string.mark_as_unread)
            ivvisibility.setImageResource(R.drawable.ic_visibility_off)
        } else {
            tvvisibility.text = getString(R.string.mark_as_read)
            ivvisibility.setImageResource(R.drawable.ic_visibility)
        }
    }

    override fun onLcpProgress(progress: Double, lcpFilePath: String) {
        // Returns without an activity or once the fragment is detached, because the status views
        // and strings need both.
        val activityNonNull = activity ?: return
        if (!isAdded) {
            return
        }
        showStatusView(false)
        // Only exactly 1.0 counts as complete; any other value is shown as a percentage, for
        // example 0.5 as 50.
        if (progress == 1.0) {
            // complete
            if (borrowed) {
                var addMessage = ""
                // loadedPublication is set only in onOpdsUrlLoaded. Without it no expiry is
                // appended, and only the first LCP license link is consulted.
                loadedPublication?.let { publication ->
                    for (link in publication.links) {
                        if (OPDSUtilities.getInstance(activityNonNull).isLcpLicense(link)) {
                            link.properties.availability?.until?.let {
                                addMessage = String.format(
                                        getString(R.string.loan_download_successfully_two),
                                        TimeFormatter.formatDate(it)
                                )
                            }
                            break
                        }
                    }
                }
                onLoadOrHoldStatusCallback(getString(R.string.loan_download_successfully) + addMessage, null)
            } else {
                onLoadOrHoldStatusCallback(getString(R.string.publication_added), null)
            }
        } else {
            val percent = String.format(getString(R.string.loading_progression), (progress * 100).toInt())
            onLoadOrHoldStatusCallback(percent + "% " + getString(R.string.done), null)
        }
    }

    override fun onBehaviorReady() {
        // Peek height is set to the root layout's height, so the collapsed sheet shows the whole
        // content. This happens only when the behavior exists and isStarted() holds.
        if (behaviorOrNull() != null && isStarted()) {
            mBehavior.peekHeight = requireView().findViewById<LinearLayout>(R.id.llroot).height
        }
    }

    override fun onSlideStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            // Every branch hides the grey bar.
            requireView().findViewById<View>(R.id.greyBar).visibility = View.INVISIBLE
        } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            // A hidden sheet dismisses the fragment.
            dismiss()
            requireView().findViewById<View>(R.id.greyBar).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<View>(R.id.greyBar).visibility = View.INVISIBLE
        }

        // Any drag is switched back to collapsed, so the sheet returns to its collapsed state
        // instead of following the drag.
        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
            mBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * Delivered on the main thread by EventBus for every DownloadModel posted; onDownloadProgress
     * filters them by title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadProgressUpdate(downloadModel: DownloadModel) {
        onDownloadProgress(downloadModel)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBookImported(event: ImportBookFinishedEvent) {
        // Failed imports are ignored. Successful ones are matched to this sheet through the entry
        // link href of the publication in the arguments, so an unrelated import finds no rows and
        // changes nothing.
        if (!event.success) {
            return
        }
        val activity = activity ?: return
        val publication = arguments?.getPublicationOrNull() ?: return
        val entryLink = OPDSUtilities.getInstance(activity).findEntryLink(publication.links) ?: return
        val entryLinkHref = entryLink.href ?: return
        launch {
            val publicationDao = CantookDatabase.getDatabase(activity).publicationDao()
            // A full copy is preferred; samples are searched only when no non-sample row exists
            // for that source.
            var mPublication = publicationDao.getNonSamplesBySource(entryLinkHref).firstOrNull()
            if (mPublication == null) {
                mPublication = publicationDao.getSamplesBySource(entryLinkHref).firstOrNull()
            }
            val bookOpener = BookOpenUtilities.getInstance(activity)

            mPublication?.let { importedPublication ->
                if (importedPublication.mediaType.isRwpm) {
                    BookOpenUtilities.getInstance(activity).openBook(activity, importedPublication)
                    try {
                        dismiss()
                    } catch (ignored: Exception) {
                        Timber.e(ignored)
                    }
                    return@launch
                }
                // Other formats get an action button, labelled as read sample for samples and
                // otherwise by the media type, which opens the imported book.
                actionButton.visibility = View.VISIBLE
                actionButton.text = if (importedPublication.sample) activity.getString(R.string.read_sample) else bookOpener.getActionLabelForMediaType(importedPublication.mediaType)
                actionButton.setOnClickListener {
                    BookOpenUtilities.getInstance(activity).openBook(activity, importedPublication)
                }
            }
        }
    }

    /**
     * Calls with two arguments use the listener interface's default for borrowed. The expiry and
     * queue texts come only from the publication's first plain acquisition link, and only when
     * that link has availability, so holds without availability add nothing.
     */
    override fun onLoadOrHoldStatusCallback(status: String, publication: Publication?, borrowed: Boolean) {
        if (!isAdded) {
            return
        }
        requireActivity().runOnUiThread {
            var status = status
            publication?.links?.find { it.rels.contains("http://opds-spec.org/acquisition") }?.let { link ->
                link.properties.availability?.let { availability ->
                    availability.until?.let {
                        status += String.format(
                            getString(R.string.publication_util_message),
                            TimeFormatter.formatDate(it)
                        )
                    }

                    link.properties.holds?.let { holds ->
                        val total = holds.total
                        val position = holds.position
                        if (total != null && position != null) {
                            status += String.format(getString(R.string.publication_total_message), position, total)
                        }
                    }
                }
            }

            // A loan keeps the buttons visible above the status; other statuses hide them.
            showStatusView(false, borrowed)
            statusView.text = status
        }
    }

    override fun onOpdsUrlLoaded(urlString: String) {
        Logger.logInfo("onOpdsUrlLoaded urlString====$urlString")
        val activityNonNull = activity ?: return
        // The fetch runs in the view lifecycle scope, so it is cancelled if the view goes away
        // before the result arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            val result = OpdsClient(activityNonNull, true, null).get(urlString)

            if (result.isFailure) {
                Timber.e(result.exceptionOrNull()!!)
            }

            if (result.isSuccess) {
                val dstParseData = result.getOrThrow()
                val dstPublication = dstParseData.publication
                // Only a single publication result is used; a feed result only logs.
                if (isPublicationOnly(dstParseData) && dstPublication != null) {
                    publication = dstPublication
                    this@BookInfoBottomSheetDialogFragment.loadedPublication = dstPublication

                    // A publication that now offers a non-RWPM acquisition is treated as already
                    // acquired. The sheet is rebuilt as REMOTE_ACTION and shows the loan success
                    // text, with the first expiry found among plain acquisition links, and keeps
                    // the buttons visible.
                    if (dstPublication.acquisitionLinkWithoutRwpm() != null) {
                        actionType = REMOTE_ACTION
                        setUpViewForRemoteBook()
                        var loadStatus = getString(R.string.loan_download_successfully)
                        dstPublication.links
                            .filterByRel("http://opds-spec.org/acquisition")
                            .mapNotNull { link ->
                                link.properties.availability?.until
                            }
                            .firstOrNull()?.let { expireDate ->
                            loadStatus += String.format(
                                getString(R.string.loan_download_successfully_two),
                                TimeFormatter.formatDate(expireDate)
                            )
                        }
                        onLoadOrHoldStatusCallback(loadStatus, null, true)
                    } else {
                        Logger.logLongMessage("downloadPublication====${dstPublication.jsonManifest}")
                        // Otherwise its main acquisition link goes back through handleLink, which
                        // may fetch again and return here.
                        dstPublication.acquisitionLink()?.let { dstLink ->
                            handleLink(dstLink)
                        }
                    }
                } else {
                    Logger.logInfo("isPublicationDetailType false====")
                }
            }

        }
    }

    override val layoutResId: Int get() {
        // The layout inflated by the base class before initViews binds the views.
        return R.layout.bottom_sheet_dialog_book_info
    }

    /**
     * Nothing extra happens here when a dismiss is requested.
     */
    override fun onDismissRequested() {}

    private fun checkPublicationDownloadStatus(
        isSecondaryButton: Boolean,
        primaryButtonConfigModel: ButtonConfigModel?,
        publication: Publication
    ) {
        launch {

            val context: FragmentActivity = activity ?: return@launch
            val button: TextView
            if (isSecondaryButton) {
                secondaryButton.visibility = View.VISIBLE
                button = secondaryButton
            } else {
                primaryButton.visibility = View.VISIBLE
                button = primaryButton
            }
            var downloadedBooks: List<MPublication>? = null
            if (primaryButtonConfigModel != null) {
                val entryLink = OPDSUtilities.getInstance(context).findEntryLink(publication.links)
                    ?: primaryButtonConfigModel.mLink

                // Already downloaded? -> Read now
                val dao = CantookDatabase.getDatabase(context).publicationDao()
                downloadedBooks = dao.getNonSamplesBySource(entryLink.href)
            }

            if (publication != null && downloadedBooks!!.size > 0 && (!isSecondaryButton || !downloadedBooks!![0].isDownloadable)) {

                if (isSecondaryButton) secondaryButton.visibility = View.INVISIBLE

                val downloadedBook = downloadedBooks!![0]
                val title = BookOpenUtilities.getInstance(context).getActionLabelForLink(
                    primaryButtonConfigModel?.mLink
                )
                button.text = title
                button.setOnClickListener(OpenPublicationClickListener(context, downloadedBook))
            } else if (FileDownloadUtilities.getInstance(context).findDownloadModel(publication) != null) {
                showStatusView(false)
            } else {
                button.setOnClickListener(
                    ShowPrimaryLinkClickListener(
                        primaryButtonConfigModel,
                        button
                    )
                )
            }
        }
    }

    private fun checkPublicationSampleDownloadStatus(publication: Publication, sampleLink: Link) {
        launch {

            val context: FragmentActivity = activity ?: return@launch

            val link = OPDSUtilities.getInstance(context).findEntryLink(publication.links)
                ?: sampleLink

            // Already downloaded as sample? -> Read sample
            val downloadedSamples =
                CantookDatabase.getDatabase(context).publicationDao().getSamplesBySource(
                    link.href
                )
            if (!downloadedSamples.isEmpty()) {
                val downloadedSample = downloadedSamples[0]
                secondaryButton.text = requireActivity().getString(R.string.read_sample)
                secondaryButton.setOnClickListener(ReadSampleClickListener(context, downloadedSample))
            } else if (FileDownloadUtilities.getInstance(context)
                    .findDownloadModel(publication) != null
            ) {
                showStatusView(false)
            } else {
                secondaryButton.setOnClickListener(SampleLinkClickListener(sampleLink))
            }
        }
    }

    /**
     * A null context makes the click do nothing.
     */
    internal class OpenPublicationClickListener(
        private val context: FragmentActivity?,
        private val publication: MPublication
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            if (context != null) {
                BookOpenUtilities.getInstance(context).openBook(context, publication)
            }
        }
    }

    /**
     * Opens the stored sample through BookOpenUtilities on each click.
     */
    internal class ReadSampleClickListener(
        private val mContext: FragmentActivity,
        private val sample: MPublication
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            BookOpenUtilities.getInstance(mContext).openBook(mContext, sample)
        }
    }

    private inner class ShowPrimaryLinkClickListener(
        private val primaryButtonConfigModel: ButtonConfigModel?,
        private val textView: TextView
    ) : View.OnClickListener {
        /**
         * A null config leaves the button visible and does nothing; otherwise the button is
         * removed before the link is handled.
         */
        override fun onClick(v: View) {

            if (primaryButtonConfigModel != null) {
                textView.visibility = View.GONE
                handleLink(primaryButtonConfigModel.mLink)
            }
        }
    }

    internal inner class SampleLinkClickListener(private val link: Link) : View.OnClickListener {

        /**
         * The clicked view is removed after the link is handed to handleLink.
         */
        override fun onClick(v: View) {

            handleLink(link)
            v.visibility = View.GONE
        }
    }

    private suspend fun dismissProgressDialog(dialog: ProgressBottomSheet) = withContext(Dispatchers.Main) {
        dialog.dismiss()
    }

    /**
     * Single shared MaterialDialog callback that only dismisses the dialog.
     */
    object DismissDialogAction : (MaterialDialog)->Unit {
        override fun invoke(dialog: MaterialDialog) {
            dialog.dismiss()
        }
    }

    /**
     * Receives the multi-choice result from showSubjectsDialog and saves it as the book's full
     * subject list.
     */
    inner class SubjectChoiceCallback : (MaterialDialog, IntArray, List<CharSequence>)->Unit {
        override fun invoke(dialog: MaterialDialog, indices: IntArray, text: List<CharSequence>) {
            // The choice replaces the previous selection. Each index points into mAllSubjects, and
            // an index out of range throws before anything is saved.
            selectedSubjects.clear()
            for (i in indices) {
                selectedSubjects.add(mAllSubjects.get(i))
            }


            // One join row per chosen subject, all tied to publicationId; an empty choice gives an
            // empty list, which replaceSubjects receives like any other.
            val cantookPublicationSubjects = mutableListOf<MPublicationSubject>()
            for (i in selectedSubjects.indices) {
                val currentSubject = selectedSubjects[i]
                val link = MPublicationSubject(
                    publication_id = publicationId,
                    subject_id = currentSubject.id
                )
                cantookPublicationSubjects.add(link)
            }

            // Saving runs on the main-dispatcher coroutine. Success and failure each show their
            // toast and close the sheet; any exception from the database call is caught and
            // printed.
            launch {
                try {
                    CantookDatabase.getDatabase(requireActivity())
                        .publicationSubjectDao()
                        .replaceSubjects(publicationId, cantookPublicationSubjects)

                    onEditSubjectsSucceeded()
                    dismiss()

                } catch (ex: Exception) {
                    ex.printStackTrace()
                    onEditSubjectsFailed()
                    dismiss()
                }
            }

        }
    }

    /**
     * Copies each reported value into the ProgressBottomSheet's progress.
     */
    class ProgressValueAction(private val dialog: ProgressBottomSheet) : (Double)-> Unit {
        override fun invoke(progress: Double) {
            dialog.progress = progress
        }

    }

    class DismissAndCancelAction(private val scope: CoroutineScope) :
        (ProgressBottomSheet) -> Unit {
        /**
         * Closes the progress sheet, then cancels the scope it was created with.
         */
        override fun invoke(it: ProgressBottomSheet) {
            it.dismiss()
            scope.cancel()
        }
    }

    private fun handleOpdsLink(link: Link, context: FragmentActivity) {
        launch {
            UrlHandler.openUrl(context, link.href, null, this@BookInfoBottomSheetDialogFragment)
        }
    }
}
