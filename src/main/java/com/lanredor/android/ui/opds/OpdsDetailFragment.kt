/*
 * Shows the detail page for one OPDS publication: the publication itself first, then a series of
 * book rows ("blocks") built from its series, contributors, related links, publishers, production
 * companies and acquisition relation links. The publication comes either from the arguments or
 * from the presenter after loadBlock on the url. buildBlocks numbers each block href from 0 in the
 * blocks map. loadNextBlock then asks the presenter for them one at a time; each showBlock or
 * showLoadError callback triggers the next request, so rows arrive in key order. EventBus events
 * refresh the list while the view exists.
 */
package com.lanredor.android.ui.opds

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.bean.BlocksModel
import com.lanredor.android.bean.HomeBookBlockBean
import com.lanredor.android.bean.HomeTitleBean
import com.lanredor.android.bean.event.ImportBookFinishedEvent
import com.lanredor.android.bean.event.PublicationDownloadStartEvent
import com.lanredor.android.presenter.HomeContract
import com.lanredor.android.presenter.impl.OPDSActivityPresenterImpl
import com.lanredor.android.ui.BookListActivity
import com.lanredor.android.ui.base.BaseFragment
import com.lanredor.android.ui.base2.MultiTypeBinderAdapter
import com.lanredor.android.utils.Logger
import com.lanredor.android.utils.OPDSUtilities
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.utils.delegates.isStarted
import com.lanredor.android.utils.http.mainContributors
import com.lanredor.android.utils.http.opds1EntryAlternateLink
import com.lanredor.android.utils.http.productionCompanies
import com.lanredor.android.widgets.BookInfoBottomSheetDialogFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.readium.r2.shared.extensions.getPublicationOrNull
import org.readium.r2.shared.extensions.putPublication
import org.readium.r2.shared.opds.ParseData
import org.readium.r2.shared.publication.Contributor
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.mediatype.MediaType

/**
 * A simple [Fragment] subclass.
 * Use the [OpdsDetailFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class OpdsDetailFragment : BaseFragment<OPDSActivityPresenterImpl>(), HomeContract.HomeView {

    private lateinit var listAdapter: MultiTypeBinderAdapter
    var publication: Publication? = null
    var url: String? = null
    /**
     * Block key to title and href; keys are assigned consecutively from 0 by buildBlocks.
     */
    var blocks: MutableMap<Int, BlocksModel> = mutableMapOf()
    /**
     * Used twice: as the next free key while buildBlocks fills the map, then reset to 0 and used
     * as the read cursor for sequential loading.
     */
    var blockIndex = 0

    override val layoutResId: Int get() =
        R.layout.fragment_opds_detail_page

    /**
     * Either value may be null, since newInstance only stores the arguments it was given.
     */
    override fun initData() {
        publication = arguments?.getPublicationOrNull()
        url = arguments?.getString(URL_KEY)

        Logger.logInfo("mUrl====$url")
        presenter = OPDSActivityPresenterImpl(requireActivity())

    }

    /**
     * Both row types share one BlockListener, so clicks on the publication header and on block
     * rows go through the same handlers.
     */
    override fun initViews() {
        listAdapter = MultiTypeBinderAdapter.build {
            val blockListener = BlockListener()
            registerForClass(Publication::class.java, PublicationAdapter(requireActivity()))
            registerForClass(HomeBookBlockBean::class.java, HomeBookBlockAdapter(requireActivity(),blockListener, blockListener))

        }

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = listAdapter

        // The guard avoids a double registration if the view is rebuilt; onDestroyView undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * A publication passed in is used directly; otherwise the feed at url is fetched and
     * showHomeFeed or showRefreshError answers. With neither, nothing is loaded.
     */
    override fun loadData() {
        setState(1006)

        if(publication != null ){
            buildBlocks()
        }else if(url!=null){
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            presenter.loadBlock(url!!)
        }
    }

    /**
     * The key read is blockIndex before the increment, so the request is tagged blockIndex-1.
     * Example: with keys 0..2, calls read 0, 1, 2; the fourth reads a missing key, gets null and
     * the chain stops.
     */
    fun loadNextBlock(){
        val blockInfo = blocks[blockIndex++]
        blockInfo?.let {
            val homeBookBlockBean = HomeBookBlockBean(null,
                HomeBookBlockBean.Status.SUCCESS,null,
                HomeBookBlockBean.HomeBookBlockBeanID(HomeTitleBean.Type.FEEDBOOKS,blockInfo.href))
            presenter.addBlock(blockInfo.href,homeBookBlockBean,blockIndex-1)
        }
    }

    /**
     * Switches to the UI thread before touching views, then builds blocks from the parsed feed's
     * publication, which may be null.
     */
    override fun showHomeFeed(data: ParseData?) {
        if (!this.isStarted()) return

        requireActivity().runOnUiThread {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            publication = data?.publication
            buildBlocks()
        }
    }

    /**
     * A key missing from blocks adds no row, but the chain still moves on.
     */
    override fun showBlock(mapKey: Int, data: HomeBookBlockBean) {
        if (!this.isStarted()) return
        val block = blocks[mapKey]
        block?.let {
            var deletedBook : Publication? = null
            // Drops the book whose identifier matches the page's own publication, so a block does
            // not list the book being shown.
            data.bookList?.forEach { book ->
                book?.let {
                    val bookID = book.metadata.identifier

                    if (bookID.equals(publication?.metadata?.identifier, ignoreCase = false)) {
                        deletedBook = book
                    }
                }
            }
            deletedBook?.let { data.bookList = data.bookList?.minus(it) }
            // Empty blocks, or those emptied by that removal, are not shown; kept blocks take
            // their title from the stored BlocksModel.
            if(data.bookList?.size != null && data.bookList?.size!! > 0) {
                data.titleItemBean = it.titleItemBean
                blockItems.add(data)
                updateAdapter()
            }
        }
        // Always advances, so one block's result starts the request for the next.
        loadNextBlock()
    }

    override fun showRefreshError(e: Exception?) {
        if (!this.isStarted()) return

        requireActivity().runOnUiThread {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            ToastHelper.showLong(requireActivity(), getString(R.string.datas_parse_failed))
        }
    }

    /**
     * A failed block is skipped and loading continues with the next key.
     */
    override fun showLoadError(e: Exception?) {
        if (!this.isStarted()) return
        loadNextBlock()
    }

    //save blocks
    private val blockItems = mutableListOf<HomeBookBlockBean>()

    /**
     * The publication header, when present, always comes before the blocks, in arrival order.
     */
    private fun updateAdapter() {
        listAdapter.submitList(listOfNotNull(publication)+blockItems)
    }

    /**
     * Order of the sections below sets the key order and so the display order. Example: two series
     * and one main author, each with an OPDS link, get keys 0, 1 and 2.
     */
    fun buildBlocks(){

        val opdsUtilities = OPDSUtilities.getInstance(requireActivity())
        Logger.logLongMessage("mPublication?.toJSON().toString()====${publication?.jsonManifest}")

        blocks.clear()
        blockIndex = 0

        // Every block made here shows a "more" action that opens the link's href.
        fun addBlock(blockTitle: String, link: Link) {
            val titleBean = HomeTitleBean()
            titleBean.title = blockTitle
            titleBean.type = HomeTitleBean.Type.FEEDBOOKS
            titleBean.moreUrl = link.href
            titleBean.showMore = true

            blocks[blockIndex++] = BlocksModel(titleBean, link.href)
        }

        // Contributors for which findOpdsLink finds no link get no block.
        fun addContributorBlocks(contributors: List<Contributor>) {
            contributors.forEach { contributor ->
                opdsUtilities.findOpdsLink(contributor.links)?.let { link ->
                    addBlock(contributor.name , link)
                }
            }
        }

        //block series
        publication?.let { publication ->
            val seriesBlockList = publication.metadata.belongsToSeries
            addContributorBlocks(seriesBlockList)
        }


        //block main contributors
        publication?.let { publication ->
            val contributors = publication.metadata.mainContributors
            addContributorBlocks(contributors)
        }

        //block related books array of links
        publication?.let { publication ->
            val relatedBooksList = mutableListOf<Link>()
            // Only "related" links whose media type is OPDS 1 or OPDS 2 become blocks; an untitled
            // one gets an empty title.
            publication.linksWithRel("related").forEach { link ->
                val isOpdsLink = link.mediaType.matchesAny(MediaType.OPDS1, MediaType.OPDS2)
                if (isOpdsLink) {
                    relatedBooksList.add(link)
                }
            }

            relatedBooksList.forEach { link ->
                //block relatedBooks
                val title = link.title ?: ""
                addBlock(title,link)
            }
        }

        //block publishers
        publication?.let { publication ->
            val publishers = publication.metadata.publishers
            addContributorBlocks(publishers)
        }

        //block production companies
        publication?.let { publication ->
            val productionCompanies = publication.metadata.productionCompanies
            addContributorBlocks(productionCompanies)
        }

        // Links must pass both isRelationLink and isAcquisition. Title and "more" are set only
        // when the link has them.
        publication?.links?.forEach { link ->
            link.href?.let { _ ->
                if (OPDSUtilities.getInstance(requireActivity()).isRelationLink(link)) {
                    if (OPDSUtilities.getInstance(requireActivity()).isAcquisition(link)) {
                        val href = link.href
                        val titleBean = HomeTitleBean()
                        if(link.title!=null) {
                            titleBean.title =link.title!!
                        }
                        titleBean.type = HomeTitleBean.Type.FEEDBOOKS
                        if (href != null) {
                            titleBean.showMore = true
                            titleBean.moreUrl = href
                        }
                        blocks[blockIndex++] = BlocksModel(titleBean, link.href!!)
                    }
                }
            }
        }


        // Rewinds the cursor so loading starts at key 0. The header is submitted at once, before
        // any block arrives.
        blockIndex = 0
        loadNextBlock()
        updateAdapter()

    }

    private inner class BlockListener : HomeBookBlockAdapter.HomeBlockListener ,
        com.lanredor.android.ui.home.PublicationAdapter.Listener {

        fun showPublicationDialog(publication: Publication) {
            val dialog =
                BookInfoBottomSheetDialogFragment.newInstanceFromPublication(
                    publication, BookInfoBottomSheetDialogFragment.getRemoteAction()
                )

            dialog.show(requireActivity().supportFragmentManager, "Dialog")
        }//end showPublicationDialog

        /**
         * Returning true marks the long click as handled after opening the info sheet.
         */
        override fun onPublicationLongClick(publication: Publication): Boolean {
            Logger.logLongMessage(publication.jsonManifest)
            showPublicationDialog(publication)
            return true
        }

        /**
         * Opens the entry's alternate link when there is one; otherwise the publication object
         * itself is passed to a new OPDSActivity.
         */
        override fun onPublicationClick(publication: Publication) {
            val link = publication.opds1EntryAlternateLink()
            if (link != null) {
                OPDSActivity.start(requireActivity(), link.href,null)
            } else {
                OPDSActivity.start(requireActivity(), null,publication)
            }
        }

        /**
         * Routes by title type. SHELF opens only with a non-empty moreUrl, and other types do
         * nothing.
         */
        override fun onMoreClick(item: HomeTitleBean) {
            if (item.type == HomeTitleBean.Type.EXPRINGSOON) {
                BookListActivity.startExpiringSoon(requireActivity())
            } else if (item.type == HomeTitleBean.Type.RECENTLYREAD) {
                BookListActivity.startRecentlyRead(requireActivity())
            } else if (item.type == HomeTitleBean.Type.RECENTLYADDED) {
                BookListActivity.startRecentlyAdded(requireActivity())
            } else if (item.type == HomeTitleBean.Type.FEEDBOOKS) {
                OPDSActivity.start(requireActivity(),item.moreUrl,null)
            } else if (item.type == HomeTitleBean.Type.SHELF) {
                if (!TextUtils.isEmpty(item.moreUrl)) {
                    OPDSActivity.start(requireActivity(),item.moreUrl,null)
                }
            }
        }

    }

    companion object {

        private const val URL_KEY = "url"


        /**
         * Either argument can be omitted; only non-null values go into the bundle.
         */
        fun newInstance(data: Publication?,url: String?): OpdsDetailFragment =
            OpdsDetailFragment().apply {
                arguments = Bundle().apply {
                    if(data!=null) {
                        putPublication(data)
                    }
                    if(url!=null) {
                        putString(URL_KEY, url)
                    }
                }
            }
    }//end companion

    /**
     * Refreshes the list on the main thread when a download starts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBookImportStart(event: PublicationDownloadStartEvent) {
        Logger.logInfo("onBookImportStart-event--------")
        updateAdapter()
    }

    /**
     * Only a successful import refreshes the list; a failed one leaves it as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBookImported(event: ImportBookFinishedEvent) {
        Logger.logInfo("onBookImported-event--------")
        if(event.success){
            updateAdapter()
        }
    }

    /**
     * Unregisters here to match the registration in initViews.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
