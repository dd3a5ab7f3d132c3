/*
 * Shows one OPDS feed as a three-column paging grid of publications, with filter and search
 * actions in the options menu. initData reads the url and fromSearch arguments, builds an
 * OpdsBooksViewModel for that url, and collects two of its flows: pages go into the adapter, and
 * each feed change updates the menu. The menu reference is only captured in onPrepareOptionsMenu,
 * so feed changes that arrive earlier leave the menu untouched until it is prepared, and then both
 * updates run again. A tap opens OPDSActivity, either by the entry's alternate link or with the
 * publication itself, and a long press shows a book-info sheet.
 */
package com.lanredor.android.ui.opds

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.bean.HomeBookBlockBean
import com.lanredor.android.presenter.HomeContract
import com.lanredor.android.presenter.impl.OPDSActivityPresenterImpl
import com.lanredor.android.ui.SearchActivity
import com.lanredor.android.ui.base.BaseFragment
import com.lanredor.android.ui.base2.LoadStateAdapter
import com.lanredor.android.ui.base2.ViewBinderPagingAdapter
import com.lanredor.android.ui.home.PublicationAdapter
import com.lanredor.android.utils.Logger
import com.lanredor.android.utils.OPDSUtilities
import com.lanredor.android.utils.http.opds1EntryAlternateLink
import com.lanredor.android.widgets.BookInfoBottomSheetDialogFragment
import com.lanredor.android.widgets.FacetsBottomSheetFragment
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.readium.r2.shared.opds.ParseData
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication

class OpdsBooksFragment : BaseFragment<OPDSActivityPresenterImpl>(), HomeContract.HomeView {

    private lateinit var viewModel: OpdsBooksViewModel
    /**
     * Filled from the arguments in initData and passed on to the facets sheet and to
     * SearchActivity.
     */
    private var url: String = ""
    private var fromSearch: Boolean = false
    /**
     * Null until onPrepareOptionsMenu runs, and the update functions do nothing while it is null.
     */
    private var menu: Menu? = null
    /**
     * Set only by updateSearchMenu from the feed's links; it stays null when the screen came from
     * search or the feed has no search link, and openSearch then does nothing.
     */
    private var searchLink: Link? = null
    /**
     * Built with the fragment; initViews wraps it in a load-state footer whose retry calls this
     * adapter's retry.
     */
    private val adapter = ViewBinderPagingAdapter(PublicationAdapter(PublicationAdapter.Layout.OPDS, PublicationClickListener()))


    private inner class PublicationClickListener : PublicationAdapter.Listener {

        override fun onPublicationClick(publication: Publication) {
            // A publication with an alternate link is opened by its href; without one, the
            // publication object itself is handed to OPDSActivity.
            val alternateLink = publication.opds1EntryAlternateLink()
            if (alternateLink != null) {
                OPDSActivity.start(requireActivity(), alternateLink.href, null)
            } else
                OPDSActivity.start(requireActivity(), null, publication)
        }

        override fun onPublicationLongClick(publication: Publication): Boolean {
            // Returning true consumes the long press, so it does not also count as a click.
            Logger.logLongMessage(publication.jsonManifest)
            showBookInfo(publication)
            return true
        }

        fun showBookInfo(publication: Publication) {
            BookInfoBottomSheetDialogFragment.newInstanceFromPublication(
                publication,
                BookInfoBottomSheetDialogFragment.getRemoteAction()
            )
                .show(requireActivity().supportFragmentManager, "Dialog")
        }
    }

    override fun initData() {
        // Throws IllegalArgumentException when the url argument is absent, as for an instance not
        // made through newInstance.
        url = requireNotNull(arguments?.getString(URL_KEY))
        fromSearch = arguments?.getBoolean(FROM_SEARCH_KEY) ?: false
        presenter = OPDSActivityPresenterImpl(requireActivity())

        // Scoped to this fragment, so the view model and its cached pages survive configuration
        // changes, and the factory is used only when no instance exists yet.
        viewModel = ViewModelProvider(
            this,
            OpdsBooksViewModel.OpdsBooksViewModelFactory(requireActivity(), url)
        )
            .get(OpdsBooksViewModel::class.java)

        // Both collections stop when the view is destroyed and start again for a new view.
        val viewScope = viewLifecycleOwner.lifecycleScope
        viewModel.apply {
            pagingData.onEach { adapter.submitData(it) }.launchIn(viewScope)
            feed.onEach {
                updateFilterMenu()
                updateSearchMenu()
            }.launchIn(viewScope)
        }
    }

    override fun initViews() {

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = GridLayoutManager(requireActivity(), 3)
            itemAnimator = DefaultItemAnimator()
            adapter = this@OpdsBooksFragment.adapter.withLoadStateFooter(
                LoadStateAdapter { this@OpdsBooksFragment.adapter.retry() }
            )
        }
    }

    override val layoutResId: Int get() {
        return R.layout.fragment_opds_book
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_opds_book, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_filter -> {
                // Does nothing until a feed has loaded.
                viewModel.feed.value?.let { feed ->
                    FacetsBottomSheetFragment.newInstance(feed, url)
                        .show(requireActivity().supportFragmentManager, "Dialog")
                }
            }
            R.id.menu_search -> openSearch()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        this.menu = menu
        updateFilterMenu()
        updateSearchMenu()
    }

    override fun showHomeFeed(parseData: ParseData?) {

    }

    override fun showBlock(mapKey: Int, data: HomeBookBlockBean) {
    }

    override fun showLoadError(exception: Exception?) {
    }

    override fun showRefreshError(exception: Exception?) {
    }

    private fun updateFilterMenu() {
        val allFilters = menu?.findItem(R.id.action_filter)

        // Visible only when the current feed has at least one facet; with no feed or an empty
        // facet list, isNullOrEmpty is true and the item is hidden.
        allFilters?.isVisible = !viewModel.feed.value?.facets.isNullOrEmpty() == true
    }

    private fun openSearch() {
        if (searchLink !=null) SearchActivity.startSearch(requireActivity(), searchLink!!, url, SearchActivity.TYPE_LINK_SEARCH)
    }

    private fun updateSearchMenu() {
        val searchMenu = menu?.findItem(R.id.menu_search) ?: return
        val feed = viewModel.feed.value
        // Pages opened from search results never show search; otherwise the search link is looked
        // up again each time, and search shows only if one was found.
        if (fromSearch) {
            searchMenu.isVisible = false
        } else {
            if (feed != null) {
                searchLink = OPDSUtilities.getInstance(requireActivity()).findSearchLink(feed.links)
                searchMenu.isVisible = searchLink != null
            } else {
                searchMenu.isVisible = false
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val URL_KEY = "url"
        private const val FROM_SEARCH_KEY = "fromsearch"
        /**
         * Stores url and fromSearch in the arguments so that initData can read them back,
         * including after the fragment is recreated.
         */
        fun newInstance(url: String, fromSearch: Boolean): OpdsBooksFragment {
            return OpdsBooksFragment().apply {
                arguments = Bundle().apply {
                    putString(URL_KEY, url)
                    putBoolean(FROM_SEARCH_KEY, fromSearch)
                }
            }
        }
    }
}
