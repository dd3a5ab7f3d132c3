/*
 * Shows one OPDS feed as a single scrolling list that mixes plain navigation links, rows of
 * navigation chips and blocks of books. initData reads the feed URL and creates the presenter, and
 * loadData shows the progress bar and asks the presenter for that URL. The result comes back
 * through the HomeView callbacks showHomeFeed or showRefreshError, which switch to the UI thread.
 * showHomeFeed stores the parsed feed and calls rebuildItems, which sorts the feed into three
 * lists and submits them to the adapter. The same stored feed decides whether the filter and
 * search menu items are visible, and OpdsFragmentListener sends every click on to OPDSActivity or
 * to a book dialog.
 */
package com.lanredor.android.ui.opds

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.bean.HomeBookBlockBean
import com.lanredor.android.bean.HomeTitleBean
import com.lanredor.android.bean.opds.OpdsNavigationBean
import com.lanredor.android.presenter.HomeContract.HomeView
import com.lanredor.android.presenter.impl.OPDSActivityPresenterImpl
import com.lanredor.android.ui.SearchActivity
import com.lanredor.android.ui.base.BaseFragment
import com.lanredor.android.ui.base2.MultiTypeBinderAdapter
import com.lanredor.android.ui.home.PublicationAdapter
import com.lanredor.android.utils.Logger
import com.lanredor.android.utils.OPDSUtilities
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.utils.delegates.isStarted
import com.lanredor.android.utils.http.opds1EntryAlternateLink
import com.lanredor.android.widgets.BookInfoBottomSheetDialogFragment
import com.lanredor.android.widgets.FacetsBottomSheetFragment
import org.readium.r2.shared.opds.ParseData
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication

class OpdsMultiTypeFragment : BaseFragment<OPDSActivityPresenterImpl>(), HomeView {

    /**
     * Set by updateSearchVisibility and read by openSearch; when the feed has no links it keeps
     * its previous value and only the menu item is hidden.
     */
    var searchLink: Link? = null
    /**
     * Kept from onPrepareOptionsMenu so that rebuildItems can update item visibility later; both
     * visibility helpers return early while it is null.
     */
    var menu: Menu? = null
    private lateinit var listAdapter: MultiTypeBinderAdapter
    /**
     * Looked up again through requireView on each access, so it can only be used while the
     * fragment has a view.
     */
    private val recyclerView get() = requireView().findViewById<RecyclerView>(R.id.recyclerView)
    private val progressBar get() = requireView().findViewById<View>(R.id.progressBar)


    /**
     * The last feed passed to showHomeFeed; the list, the facets dialog and both menu items are
     * built from it.
     */
    var parseData: ParseData? = null
    /**
     * Null when the arguments hold no URL, and then loadData starts no request.
     */
    var url: String? = ""


    /**
     * The three lists are refilled by rebuildItems and submitted in this order, so plain links
     * come first, then chip rows, then book blocks.
     */
    var navigationLinks : MutableList<Link> = mutableListOf()
    var navigationBeans : MutableList<OpdsNavigationBean> = mutableListOf()
    var blockBeans : MutableList<HomeBookBlockBean> = mutableListOf()


    /**
     * loadData uses both the URL and the presenter set here.
     */
    override fun initData() {
        url = arguments?.getString(ARG_URL)
        presenter = OPDSActivityPresenterImpl(requireActivity())
    }


    override fun initViews() {
        // Each item class gets its own binder, and one listener object serves all three;
        // HomeBookBlockAdapter receives it for both listener parameters because it implements all
        // four listener interfaces.
        listAdapter = MultiTypeBinderAdapter.build {
            val listener = OpdsFragmentListener()
            registerForClass(Link::class.java,NavigationAdapter(listener))
            registerForClass(OpdsNavigationBean::class.java,OpdsNavigationAdapter(listener))
            registerForClass(HomeBookBlockBean::class.java,HomeBookBlockAdapter(requireActivity(),listener,listener))
        }

        recyclerView.apply {
            layoutManager = LinearLayoutManager(requireActivity())
            itemAnimator = DefaultItemAnimator()
            adapter = listAdapter
        }

        recyclerView.apply {
            layoutManager = LinearLayoutManager(requireActivity())
            itemAnimator = DefaultItemAnimator()
        }
    }


    override fun loadData() {
        setState(1006)
        // The progress bar is hidden again in showHomeFeed or showRefreshError.
        url?.let { url ->
            progressBar.visibility = View.VISIBLE
            presenter.loadBlock(url)
        }
    }


    override val layoutResId: Int get() = R.layout.fragment_opds_multi_type

    override fun onDestroyView() {
        super.onDestroyView()
    }


    // Home Feed.
    override fun showHomeFeed(parseData: ParseData?) {
        // The work runs on the UI thread; if the fragment is not started, or has no activity, the
        // feed is dropped and not even stored.
        activity?.runOnUiThread {
            if (isStarted()) {
                progressBar.visibility = View.GONE
                this.parseData = parseData
                rebuildItems()
            }
        }
    }


    override fun showRefreshError(e: java.lang.Exception?) {
        // On failure only a toast is shown, and the list already on screen stays as it is.
        activity?.runOnUiThread {
            if (isStarted()) {
                progressBar.visibility = View.GONE
                ToastHelper.showShort(requireActivity(), getString(R.string.datas_parse_failed))
            }
        }
    }

    // Un used.
    override fun showBlock(mapKey: Int, data: HomeBookBlockBean) {}
    override fun showLoadError(e: java.lang.Exception?) {}



    companion object {
        private const val ARG_URL = "url"


        /**
         * The URL goes into the arguments Bundle so initData can read it back after the fragment
         * is re-created.
         */
        fun newInstance(url: String): OpdsMultiTypeFragment {
            val fragment = OpdsMultiTypeFragment()
            val args = Bundle()
            args.putString(ARG_URL, url)
            fragment.arguments = args
            return fragment
        }

    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Item visibility is set later, in onPrepareOptionsMenu.
        inflater.inflate(R.menu.menu_opds_multitype, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_search -> openSearch()
            R.id.action_filter -> {
                // The filter item is visible only when the loaded feed has facets, so it is
                // reached only with a feed in place.
                val feed = parseData!!.feed!!
                val dialog = FacetsBottomSheetFragment.newInstance(feed, url)
                dialog.show(requireActivity().supportFragmentManager, "Dialog")
            }
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        this.menu = menu
        updateFilterVisibility()
        updateSearchVisibility()
    }



    /**
     * The item is shown for one or more facets; a null parseData, feed or facet list counts as 0
     * and hides it.
     */
    fun updateFilterVisibility() {
        if (menu == null) {
            return
        }
        val filterItem = menu!!.findItem(R.id.action_filter)
        filterItem.isVisible = (parseData?.feed?.facets?.size ?: 0) > 0
    }


    fun updateSearchVisibility() {
        if (menu == null) {
            return
        }
        val searchItem = menu!!.findItem(R.id.menu_search)
        // The item is visible only when OPDSUtilities finds a search link among the feed links.
        val links = parseData?.feed?.links
        if (links.isNullOrEmpty()) {
            searchItem.isVisible = false
            return
        }
        searchLink = OPDSUtilities.getInstance(requireActivity()).findSearchLink(links)
        searchItem.isVisible = searchLink != null
    }




    /**
     * Does nothing unless both a search link and the feed URL are known.
     */
    fun openSearch() {
        val link = searchLink
        val u = url
        if (link != null && u != null) {
            SearchActivity.startSearch(requireActivity(), link,u,SearchActivity.TYPE_LINK_SEARCH)
        }
    }

    /**
     * Clearing first keeps items from an earlier feed out of the list; with no parseData or feed
     * an empty list is submitted.
     */
    fun rebuildItems(){
        navigationLinks.clear()
        navigationBeans.clear()
        blockBeans.clear()

        parseData?.let {
            val feed = it.feed
            feed?.let {
                // Navigations.
                if (feed.navigation.size > 0) {
                    val navigationBean = OpdsNavigationBean()
                    navigationBean.linkList = feed.navigation

                    // (1) Groups = 0 => add links from 'navigation' to 'navigationLinks'.
                    // (2) Groups > 0 => add 'navigationBean'.
                    if(feed.groups.size>0){
                        val titleBean = HomeTitleBean()
                        titleBean.showMore = false
                        titleBean.title = getString(R.string.browse)
                        navigationBean.titleItemBean = titleBean
                        navigationBeans.add(navigationBean)
                    } else {
                        for(link in feed.navigation){
                            navigationLinks.add(link)
                        }
                    }
                }

                // Groups.
                if( feed.groups.size > 0) {
                    var link: Link?
                    var href: String?
                    var blockBean: HomeBookBlockBean
                    var titleBean: HomeTitleBean
                    var navigationBean: OpdsNavigationBean
                    for (group in feed.groups) {
                        if (group != null) {
                            link = OPDSUtilities.getInstance(requireActivity()).findEntryLink(group.links)
                            href = link?.href // Link for this group.
                            titleBean = HomeTitleBean()
                            // The more button appears only when findEntryLink returns a link with
                            // an href, and that href becomes the target of "more".
                            href?.let { titleBean.showMore = true; titleBean.moreUrl = it  }
                            titleBean.title = group.metadata.title
                            if (group.publications.size > 0) {
                                // The block id pairs the FEEDBOOKS type with the group href, which
                                // may be null.
                                blockBean = HomeBookBlockBean(
                                    group.publications,
                                    HomeBookBlockBean.Status.SUCCESS,
                                    null,
                                    HomeBookBlockBean.HomeBookBlockBeanID(HomeTitleBean.Type.FEEDBOOKS, href)
                                )
                                blockBean.titleItemBean = titleBean
                                blockBeans.add(blockBean)

                            } else if (group.navigation.size > 0) {
                                navigationBean = OpdsNavigationBean()
                                navigationBean.titleItemBean = titleBean
                                navigationBean.linkList = group.navigation
                                navigationBeans.add(navigationBean) // Add navigation bean of this group.
                            }
                        }
                    }
                }
            }
        }

        // Re-evaluated because the feed links and facets may have changed.
        updateFilterVisibility()
        updateSearchVisibility()
        // The order of the joined lists sets the display order; for example, 0 links, 1 chip row
        // and 3 blocks give 4 rows.
        listAdapter.submitList(navigationLinks + navigationBeans + blockBeans)
    }


    /** A Fragment listener */
    private inner class OpdsFragmentListener : OpdsNavigationAdapter.OnNavigationClickListener, NavigationAdapter.ItemClickListener, HomeBookBlockAdapter.HomeBlockListener, PublicationAdapter.Listener {

        /**
         * Called from chip rows, while onItemClick comes from single Link rows; both open the
         * link's href.
         */
        override fun onLinkClicked(item: Link) {
            OPDSActivity.start(requireActivity(), item.href, null)
        }

        override fun onItemClick(item: Link) {
            OPDSActivity.start(requireActivity(), item.href, null)
        }

        /**
         * OpdsNavigationAdapter calls this only when showMore is true, which happens only when
         * moreUrl was set.
         */
        override fun onShowMoreClicked(homeTitleBean: HomeTitleBean) {
            OPDSActivity.start(requireActivity(),homeTitleBean.moreUrl, null)
        }

        override fun onMoreClick(homeTitleBean: HomeTitleBean) {
            OPDSActivity.start(requireActivity(), homeTitleBean.moreUrl, null)
        }

        /**
         * Returns true after opening the dialog, so the long press is not also taken as a click.
         */
        override fun onPublicationLongClick(publication: Publication): Boolean {
            Logger.logLongMessage(publication.jsonManifest)
            showPublicationDialog(publication)
            return true
        }

        override fun onPublicationClick(pub: Publication) {
            // The entry's alternate link is opened as a feed if there is one; otherwise the
            // publication itself is passed with no URL.
            val alternateLink = pub.opds1EntryAlternateLink()
            if (alternateLink != null) {
                OPDSActivity.start(requireActivity(), alternateLink.href, null)
            } else {
                OPDSActivity.start(requireActivity(), null, pub)
            }
        }

        fun showPublicationDialog(publication: Publication) {
            // The dialog is built from the publication and the remote action.
            val dialog = BookInfoBottomSheetDialogFragment.newInstanceFromPublication(publication, BookInfoBottomSheetDialogFragment.getRemoteAction())
            dialog.show(requireActivity().supportFragmentManager, "Dialog")
        }


    }

}
