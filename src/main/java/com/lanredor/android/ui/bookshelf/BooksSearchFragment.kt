/*
 * Shows, in a grid, the publications whose titles contain a search string passed in through the
 * fragment arguments. initData reads that string and creates the presenter, which onViewCreated
 * and deleteBook rely on, so it must run first. Each emission of the presenter's publication flow
 * replaces publications and is filtered again into filteredPublications, which is then handed to
 * the adapter. The grid is rebuilt in initViews, on configuration changes and when the cover-view
 * preference changes. A tap opens the book, a long press opens an info sheet, and a delete request
 * asks for confirmation before the presenter deletes the book.
 */
package com.lanredor.android.ui.bookshelf

import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.book.contract.BaseView
import app.book.presenter.BookPresenterImpl
import com.afollestad.materialdialogs.MaterialDialog
import com.lanredor.android.R
import com.lanredor.android.bean.event.BookDeletedEvent
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.ui.base.BaseFragment
import com.lanredor.android.ui.base2.ViewBinderListAdapter
import com.lanredor.android.ui.bookshelf.listener.PublicationListener
import com.lanredor.android.ui.home.PublicationBinder
import com.lanredor.android.utils.AppPreferences
import com.lanredor.android.utils.BookOpenUtilities
import com.lanredor.android.utils.ScreenUtils
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.widgets.BookInfoBottomSheetDialogFragment
import com.lanredor.android.widgets.BookshelfFilterSheet
import com.lanredor.android.widgets.BookshelfFilterSheet.Companion.FilterListener
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class BooksSearchFragment : BaseFragment<BookPresenterImpl>(), BaseView,
    SharedPreferences.OnSharedPreferenceChangeListener, FilterListener {

    /**
     * Built once per fragment instance. One PublicationActionListener serves the list binder and
     * is also handed to the info sheet.
     */
    private val adapter = ViewBinderListAdapter<MPublication, PublicationBinder.ViewHolder>(
        PublicationBinder(
            PublicationBinder.Layout.LIST,
            PublicationActionListener()
        )
    )

    /**
     * publications holds the latest full list from the presenter. filteredPublications is rebuilt
     * from it by filterPublications and is the only list the adapter receives.
     */
    private var publications: List<MPublication> = emptyList()
    private val filteredPublications: MutableList<MPublication> = mutableListOf()
    var searchQuery = ""

    companion object {
        private const val SEARCH_STRING_KEY = "search_string"

        /**
         * initData reads the query back with !!, so a fragment created without this argument
         * throws there.
         */
        fun newInstance(queryString : String) : BooksSearchFragment{
            val frag = BooksSearchFragment()
            val bundle = Bundle()
            bundle.putString(SEARCH_STRING_KEY, queryString)
            frag.setArguments(bundle)
            return frag
        }

    }

    private inner class PublicationActionListener : PublicationBinder.Listener, PublicationListener {
        override fun onItemClick(publication: MPublication) {
            // requireActivity throws if the fragment is no longer attached when the click arrives.
            val activity = requireActivity()
            BookOpenUtilities.getInstance(activity).openBook(
                requireActivity(), publication
            )
        }

        override fun onItemLongClick(publication: MPublication): Boolean {
            showPublicationDialog(publication)
            return false
        }

        override fun onPublicationClick(publication: MPublication) {
            val activity = requireActivity()
            // The book is deleted only from the positive button. Cancel just dismisses the dialog.
            MaterialDialog(activity)
                .message(R.string.delete_book)
                .positiveButton(R.string.ok) {
                    deleteBook(publication)
                }
                .negativeButton(R.string.cancel) { dialog -> dialog.dismiss() }
                .show()
        }

        fun showPublicationDialog(publication: MPublication) {
            val action = BookInfoBottomSheetDialogFragment.getLocalAction()
            val dialog =
                BookInfoBottomSheetDialogFragment.newInstance(publication, action, this)
            val activity = requireActivity()
            dialog.show(activity.supportFragmentManager, "Dialog")
        }
    }

    private fun deleteBook(book: MPublication) {
        // If the fragment is detached, nothing is deleted and no toast is shown.
        val activity = activity ?: return // Early return if activity is null
        // The success toast and event follow only a normal return from deleteBook. Any exception
        // it throws lands in the catch and shows the failure toast instead.
        lifecycleScope.launch {
            try {
                presenter.deleteBook(activity, book)
                ToastHelper.showShort(activity, getString(R.string.delete_successfully))
                // Other EventBus subscribers learn of the deletion through this event.
                EventBus.getDefault().post(BookDeletedEvent(true))
            } catch (e: Exception) {
                e.printStackTrace()
                ToastHelper.showLong(activity, getString(R.string.delete_failed))
            }
        }
    }

    private fun filterPublications() {
        filteredPublications.clear()
        // A blank query (empty or only spaces) keeps every publication. The query "sea" keeps "The
        // Sea Wolf" and "SEASIDE" but drops "Ocean".
        if (searchQuery.isBlank()) {
            filteredPublications.addAll(publications)
        } else {
            val filtered = publications.filter {
                it.title.contains(searchQuery, ignoreCase = true)
            }
            filteredPublications.addAll(filtered)
        }
        notifyAdapter()
    }

    private fun updatePublications(value: List<MPublication>) {
        publications = value
        filterPublications()
    }

    /**
     * Called back by the BookshelfFilterSheet opened in showDialog. It reruns the same title
     * filter on the current list.
     */
    override fun onFilterChanged() {
        filterPublications()
    }

    override fun initData() {
        searchQuery = arguments?.getString(SEARCH_STRING_KEY)!!
        presenter = BookPresenterImpl()
    }

    override fun initViews() {
        val activity = requireActivity()
        val prefs: AppPreferences = AppPreferences.getInstance(activity)
        val isCover: Boolean = prefs.getBoolean("book_shelf_use_cover_view", true)
        updateLayout(isCover)
        // Paired with the unregister in onDestroy. initViews also runs on every configuration
        // change, so this call repeats too.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
            .registerOnSharedPreferenceChangeListener(this)
    }

    // The span count depends only on the screen; useCoverView is not used here.
    fun updateLayout(useCoverView: Boolean) {
        val activity = requireActivity()
        // A portrait phone gets 3 columns. A tablet, or any screen in landscape, gets 6.
        var spanCount = 3
        if (ScreenUtils.getInstance(requireActivity()).isTablet() || ScreenUtils.getInstance(requireActivity()).isLandscape()) {
            spanCount = 6
        }
        // requireView throws unless the fragment's view exists, so this only works between view
        // creation and destruction.
        val view = requireView()
        val recyclerView: RecyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        val layoutManager = GridLayoutManager(requireActivity(), spanCount)
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setItemAnimator(DefaultItemAnimator())
        recyclerView.setAdapter(adapter)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebuilding the layout lets the span count follow the new orientation.
        initViews()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // isAdded stops a preference change from touching a detached fragment. A null key compares
        // unequal, so it is ignored.
        if (isAdded && key.equals("book_shelf_use_cover_view")) {
            val activity = requireActivity()
            val prefs: AppPreferences = AppPreferences.getInstance(activity)
            val isCover: Boolean = prefs.getBoolean("book_shelf_use_cover_view", true)
            updateLayout(isCover)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()
        // The observation is tied to the view's lifecycle, so updates stop when the view is
        // destroyed.
        presenter.getAllPublicationsByTitle(activity).asLiveData().observe(
            getViewLifecycleOwner()
        ) { value ->
            updatePublications(value)
        }
    }

    override fun onDestroy() {
        // requireActivity throws here if the fragment has already been detached from its activity.
        PreferenceManager.getDefaultSharedPreferences(requireActivity())
            .unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }

    override val layoutResId: Int
        get() = R.layout.fragment_book

    fun showDialog() {
        val dialog =
            BookshelfFilterSheet.newInstance(this)
        val activity = requireActivity()
        dialog.show(activity.getSupportFragmentManager(), "Dialog")
    }

    fun notifyAdapter() {
        adapter.submitList(filteredPublications)
    }
}
