/*
 * Builds the home screen as one RecyclerView list merged from several sources: the media session
 * navigator, three local publication blocks, per-shelf OPDS status rows kept in pendingItems, and
 * bookshelf items from the view model. Each source writes its own field and then calls
 * refreshUiFromCollector, which rebuilds the whole list in a fixed order and submits it to a
 * MultiTypeBinderAdapter that picks a binder by item class. View model state events update
 * pendingItems by shelf id. Swipe refresh and BookshelfRefreshEvent clear the shelf rows and
 * reload them. Deletion goes through a confirm dialog or a BookDeleteEvent.
 */
package com.lanredor.android.ui.home

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.lanredor.android.R
import com.lanredor.android.bean.OPDSBookshelfModel
import com.lanredor.android.bean.event.BookDeleteEvent
import com.lanredor.android.bean.event.BookDeletedEvent
import com.lanredor.android.bean.event.BookshelfRefreshEvent
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.binding.FragmentHomeBinding
import com.lanredor.android.ui.BookListActivity
import com.lanredor.android.ui.base2.MultiTypeBinderAdapter
import com.lanredor.android.ui.bookshelf.listener.PublicationListener
import com.lanredor.android.ui.opds.OPDSActivity
import com.lanredor.android.utils.BookOpenUtilities
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.utils.http.opds1EntryAlternateLink
import com.lanredor.android.utils.media.AudiobookService
import com.lanredor.android.widgets.BookInfoBottomSheetDialogFragment
import com.google.android.material.appbar.AppBarLayout
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.readium.r2.navigator.media.MediaService
import org.readium.r2.navigator.media.MediaSessionNavigator
import org.readium.r2.shared.publication.Publication

class HomeFragment: Fragment(),
    PublicationListener,
    SwipeRefreshLayout.OnRefreshListener
{
    // Assigned in onCreateView; reading it before then throws.
    private lateinit var binding: FragmentHomeBinding

    // Holds one entry per shelf, keyed by opdsBookshelfModel.id through updateShelfStatus, and is
    // cleared on each reload and on the Loading state.
    private val pendingItems = ArrayList<OpdsPublicationCollection>()

    private var navigator: MediaSessionNavigator? = null
    // Each of these three blocks is null when its source list is empty, so listOfNotNull leaves it
    // out of the list.
    private var expiringSoonCollection: PublicationBlock? = null
    private var recentlyAddedCollection: PublicationBlock? = null
    private var recentlyReadCollection: PublicationBlock? = null

    // Replaced whole by the getBooks observer and placed after pendingItems in the list.
    private var bookshelfItems: List<OpdsPublicationCollection> = mutableListOf()

    private val viewModelDelegate by viewModels<HomeViewModel>()
    // Lazy because connecting needs a context, which the fragment lacks at construction; the first
    // use is in onCreateView.
    private val mediaConnectionDelegate by lazy {
        MediaService.connect(requireContext(), AudiobookService::class.java)
    }

    companion object {
        fun create(): HomeFragment {
            return HomeFragment()
        }
    }

    // Handles clicks on local publication blocks; one instance serves as both listeners given to
    // HomeBlockAdapter.
    private inner class ShelfActions : HomeBlockAdapter.HomeBlockListener, PublicationBinder.Listener {
        override fun onMoreClick(collection: PublicationBlock) {
            val activity = context ?: return
            // Only these three block types open a list; any other type does nothing.
            when(collection.type) {
                PublicationBlock.BlockType.EXPIRING_SOON -> BookListActivity.startExpiringSoon(activity)
                PublicationBlock.BlockType.RECENTLY_READ -> BookListActivity.startRecentlyRead(activity)
                PublicationBlock.BlockType.RECENTLY_ADDED -> BookListActivity.startRecentlyAdded(activity)
                else -> {}
            }
        }

        override fun onItemClick(publication: MPublication) {
            val activity = context ?: return
            BookOpenUtilities.getInstance(activity).openBook(activity, publication)
        }

        /**
         * Passes this fragment as the PublicationListener, whose onPublicationClick asks the user
         * to confirm deletion.
         */
        override fun onItemLongClick(publication: MPublication): Boolean {
            val activity = activity ?: return false
            BookInfoBottomSheetDialogFragment.newInstance(
                publication,
                BookInfoBottomSheetDialogFragment.getLocalAction(),
                this@HomeFragment
            ).show(activity.supportFragmentManager, "Dialog")
            // True marks the long click as handled; false is returned when no activity is
            // attached.
            return true
        }
    }

    // The activity is read once when the coroutine starts, and nothing runs if it is gone. On
    // success a short toast is shown and BookDeletedEvent(true) is posted. Any exception is
    // printed and a long toast is shown, with no event posted.
    private fun deleteBook(publication: MPublication) {
        lifecycleScope.launch {
            val activity = activity ?: return@launch
            try {
                viewModelDelegate.deleteBook(activity, publication)
                val message = activity.getString(R.string.delete_successfully)
                ToastHelper.showShort(activity, message)

                EventBus.getDefault().post(BookDeletedEvent(true))
            } catch (e: Exception) {
                e.printStackTrace()
                val message = activity.getString(R.string.delete_failed)
                ToastHelper.showLong(activity, message)
            }
        }
    }

    // requireActivity throws if the fragment is not attached. The book is deleted only from the
    // positive button.
    override fun onPublicationClick(publication: MPublication) {
        val activity = requireActivity()
        MaterialDialog(activity)
            .title(R.string.delete_book)
            .positiveButton(R.string.ok) {
                deleteBook(publication)
            }
            .negativeButton(R.string.cancel) {
                it.dismiss()
            }
            .show()
    }

    // Clearing happens before the launch and does not redraw by itself. Inside the coroutine,
    // shelf loading starts only after the branding call returns.
    private fun loadOpdsCollections(){
        pendingItems.clear()
        lifecycleScope.launch {
            viewModelDelegate.getBrandingBooks(requireActivity())
            viewModelDelegate.getBookShelfBooks(requireActivity(), viewLifecycleOwner)
        }
    }

    // Runs in the view lifecycle scope, so the request is cancelled when the view is destroyed.
    // allowUserInteraction is true only from the sign-in click.
    fun retryBookshelf(model: OPDSBookshelfModel, allowUserInteraction: Boolean = false) {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModelDelegate.getBookShelfBookItem(
                requireActivity(),
                model.reTryUrl,
                model.title,
                allowUserInteraction
            )
        }
    }

    // Handles clicks on OPDS shelf rows and their remote publications.
    private inner class OpdsActions : BookBlockAdapter.BookBlockListener, PublicationAdapter.Listener {
        override fun onMoreClick(model: OPDSBookshelfModel) {
            // The elvis return inside the argument leaves onMoreClick without starting anything
            // when the fragment is detached.
            OPDSActivity.start(context ?: return, model.moreUrl, null)
        }

        override fun onRetryClick(model: OPDSBookshelfModel) {
            retryBookshelf(model)
        }

        override fun onSignInClick(model: OPDSBookshelfModel) {
            retryBookshelf(model, true)
        }

        override fun onPublicationLongClick(publication: Publication): Boolean {
            val activity = activity ?: return false
            BookInfoBottomSheetDialogFragment.newInstanceFromPublication(
                publication,
                BookInfoBottomSheetDialogFragment.getRemoteAction()
            ).show(activity.supportFragmentManager, "Dialog")
            return true
        }

        /**
         * Opens the OPDS alternate link when one exists; otherwise it passes the publication
         * itself with a null url.
         */
        override fun onPublicationClick(publication: Publication) {
            val url = publication.opds1EntryAlternateLink()?.href
            if (url != null) {
                OPDSActivity.start(context ?: return, url, null)
            } else {
                OPDSActivity.start(context ?: return, null, publication)
            }
        }
    }

    // For example, an empty query result sets the block to null, and the expiring-soon row
    // disappears on the next redraw.
    private fun updateExpiringSoon(publications: List<MPublication>) {
        expiringSoonCollection = if (publications.isEmpty()) null else PublicationBlock(PublicationBlock.BlockType.EXPIRING_SOON, publications)
        refreshUiFromCollector()
    }

    private fun updateRecentlyAdded(publications: List<MPublication>) {
        recentlyAddedCollection = if (publications.isEmpty()) null else PublicationBlock(PublicationBlock.BlockType.RECENTLY_ADDED, publications)
        refreshUiFromCollector()
    }

    private fun updateRecentlyRead(publications: List<MPublication>) {
        recentlyReadCollection = if (publications.isEmpty()) null else PublicationBlock(PublicationBlock.BlockType.RECENTLY_READ, publications)
        refreshUiFromCollector()
    }

    // The list order is navigator, expiring soon, recently read, recently added, then shelf rows,
    // then bookshelf items. With only a navigator and two shelf rows, the list starts with three
    // items. Every source update also stops the refresh spinner.
    private fun refreshUiFromCollector() {
        adapter.submitList(listOfNotNull(
            navigator,
            expiringSoonCollection,
            recentlyReadCollection,
            recentlyAddedCollection,
        ) + pendingItems + bookshelfItems)
        binding.swipeRefresh?.isRefreshing = false
    }

    // Replacing by id keeps a shelf in its place as it moves from START to SUCCESS, and the model
    // is swapped in to carry the new publications. An unseen id is appended at the end.
    private fun updateShelfStatus(model: OPDSBookshelfModel, status: OpdsPublicationCollection.Status) {
        val idx = pendingItems.indexOfFirst { it.opdsBookshelfModel.id == model.id }
        if (idx >= 0) {
            pendingItems[idx] = pendingItems[idx].copy(status = status, opdsBookshelfModel = model)
        } else {
            pendingItems.add(OpdsPublicationCollection(status, model))
        }
        refreshUiFromCollector()
    }

    override fun onRefresh() {
        loadOpdsCollections()
    }

    // Built when the fragment is constructed. Each row's runtime class selects its binder, so list
    // items must be one of these three registered classes.
    private val adapter: MultiTypeBinderAdapter = MultiTypeBinderAdapter.build {
        registerForClass(MediaSessionNavigator::class.java, MediaNavigatorAdapter())
        val shelfActions = ShelfActions()
        registerForClass(PublicationBlock::class.java, HomeBlockAdapter(shelfActions, shelfActions))
        val opdsActions = OpdsActions()
        registerForClass(OpdsPublicationCollection::class.java, BookBlockAdapter(opdsActions, opdsActions))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = FragmentHomeBinding.inflate(inflater, container, false)

        val context = requireContext()

        val model = this.viewModelDelegate
        // Collection pauses while the view lifecycle is below STARTED and resumes when it is
        // started again.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            model.state.collect {
                when (it) {
                    HomeViewModel.ViewState.Idle -> {}
                    HomeViewModel.ViewState.Loading -> {
                        // Loading empties the shelf rows and redraws at once, before any per-shelf
                        // event arrives.
                        pendingItems.clear()
                        refreshUiFromCollector()
                    }
                    is HomeViewModel.ViewState.OnGetBookShelfForEmpty -> lifecycleScope.launch {
                        updateShelfStatus(it.opdsBookshelfModel, OpdsPublicationCollection.Status.EMPTY)
                    }
                    is HomeViewModel.ViewState.OnGetBookShelfForSignIn -> lifecycleScope.launch {
                        updateShelfStatus(it.opdsBookshelfModel, OpdsPublicationCollection.Status.SIGN_IN)
                    }
                    is HomeViewModel.ViewState.OnGetBookShelfBookFailed -> lifecycleScope.launch {
                        updateShelfStatus(it.opdsBookshelfModel, OpdsPublicationCollection.Status.FAILURE)
                    }
                    is HomeViewModel.ViewState.OnGetBookShelfBookStart -> lifecycleScope.launch {
                        updateShelfStatus(it.opdsBookshelfModel, OpdsPublicationCollection.Status.START)
                    }
                    is HomeViewModel.ViewState.OnGetBookShelfBookSuccessed -> lifecycleScope.launch {
                        // A successful load with zero publications is shown as EMPTY rather than
                        // SUCCESS.
                        updateShelfStatus(
                            it.opdsBookshelfModel,
                            if (it.opdsBookshelfModel.publications.isEmpty()) OpdsPublicationCollection.Status.EMPTY
                            else OpdsPublicationCollection.Status.SUCCESS
                        )
                    }
                }
            }
        }

        model.getBooks().observe(viewLifecycleOwner) {
            bookshelfItems = it
            refreshUiFromCollector()
        }
        // One week is 604,800,000 ms. The cutoff is fixed when the view is created, not
        // re-evaluated later.
        val oneWeek = DateUtils.WEEK_IN_MILLIS
        val endTime = System.currentTimeMillis() + oneWeek
        // The observers are bound to viewLifecycleOwner even though they are attached from the
        // fragment scope. getDownloadedBooks feeds the recently read block and getCurrentBooks
        // feeds the recently added block.
        lifecycleScope.launch {
            model.getBooksUntil(endTime).asLiveData().observe(viewLifecycleOwner) {
                updateExpiringSoon(it)
            }
            model.getDownloadedBooks().asLiveData().observe(viewLifecycleOwner) {
                updateRecentlyRead(it)
            }
            model.getCurrentBooks().asLiveData().observe(viewLifecycleOwner) {
                updateRecentlyAdded(it)
            }

            // Called after the three observers are attached.
            model.syncLibrary(this@HomeFragment)
        }

        // Starts the first shelf load each time the view is created.
        onRefresh()

        // Set the Toolbar
        binding.baseAppBar.toolbar.title = getString(R.string.homepage)

        binding.recyclerView.layoutManager = LinearLayoutManager(context)

        // With no animator, rows change without animation each time the whole list is resubmitted.
        binding.recyclerView.itemAnimator = null

        binding.recyclerView.adapter = adapter

        // A non-null navigator adds a player row at the top of the list; null removes it.
        mediaConnectionDelegate.currentNavigator.asLiveData().observe(viewLifecycleOwner, {
            navigator = it
            refreshUiFromCollector()
        })

        binding.swipeRefresh.setOnRefreshListener(this)
        // verticalOffset is 0 when the app bar is fully expanded and negative while it collapses,
        // so pull-to-refresh works only when the bar is fully open.
        binding.baseAppBar.appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            binding.swipeRefresh.isEnabled = verticalOffset >= 0
        })
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // With no children, the top counts as 0 and refresh stays enabled. This listener
                // and the app bar listener write the same flag, and the latest event wins.
                val topRowVerticalPosition = if (recyclerView.childCount == 0) 0 else recyclerView.getChildAt(0).top
                binding.swipeRefresh.isEnabled = topRowVerticalPosition >= 0
            }
        })

        // The check matters because onCreateView can run again for the same instance, while
        // unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registration therefore lasts across view recreations until the fragment itself is
        // destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // MAIN delivery runs the handler on the main thread, where deleteBook launches its coroutine
    // and shows toasts.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onBookDelete(event: BookDeleteEvent) {
        val publication = event.pub
        deleteBook(publication)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onBookshelfRefresh(event: BookshelfRefreshEvent) {
        // The redraw that follows uses whatever pendingItems holds at that moment, so cleared
        // shelf rows stay hidden until status events add them back.
        loadOpdsCollections()
        refreshUiFromCollector()
    }
}
