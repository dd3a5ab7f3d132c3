/*
 * Shows one filtered list of publications, picked by an action type passed in the starting Intent.
 * initData reads the action type and, for shelf, category or series lists, the BookshelfItemModel
 * that supplies the title and id. onCreate then turns that choice into a presenter Flow, observes
 * it as LiveData and copies each emission into publications before submitting it to the adapter.
 * Taps open a book, long presses show a bottom sheet, and a confirmed delete removes the book,
 * refreshes the list and posts a BookDeletedEvent. The companion object holds the Intent keys, the
 * action codes and the start helpers.
 */
package com.lanredor.android.ui

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.format.DateUtils
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.book.presenter.BookPresenterImpl
import app.book.contract.BaseView
import com.afollestad.materialdialogs.MaterialDialog
import com.lanredor.android.R
import com.lanredor.android.bean.BookshelfItemModel
import com.lanredor.android.bean.event.BookDeletedEvent
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.ui.base.BaseToolbarActivity
import com.lanredor.android.ui.base2.ViewBinderListAdapter
import com.lanredor.android.ui.bookshelf.listener.PublicationListener
import com.lanredor.android.ui.home.PublicationBinder
import com.lanredor.android.utils.AppPreferences
import com.lanredor.android.utils.BookOpenUtilities
import com.lanredor.android.utils.ScreenUtils
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.widgets.BookInfoBottomSheetDialogFragment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class BookListActivity : BaseToolbarActivity<BookPresenterImpl>(), BaseView {

    /**
     * Built once in init with a list-layout PublicationBinder whose listener is a
     * BookItemListener, so item clicks reach the inner listener class below.
     */
    protected val adapter: ViewBinderListAdapter<MPublication, PublicationBinder.ViewHolder>

    var bookshelfItem: BookshelfItemModel? = null

    /**
     * Defaults to the expiring-soon code, so a start without an action extra still maps to a known
     * list.
     */
    var actionType = getExpiringSoonActionType()
    /**
     * These ids stay -1 unless initData receives a BookshelfItemModel for the matching action
     * type; onCreate passes the value as a string, so a missing item queries with "-1".
     */
    var shelfId = -1
    var categoryId = -1
    var seriesId = -1

    /**
     * Backing list handed to the adapter; refilled on each Flow emission and shrunk locally after
     * a delete.
     */
    var publications: MutableList<MPublication> = mutableListOf()

    init {
        this.adapter = ViewBinderListAdapter<MPublication, PublicationBinder.ViewHolder>(
            PublicationBinder(
                PublicationBinder.Layout.LIST,
                BookItemListener()
            )
        )
    }

    /**
     * Book item listener
     */
    inner class BookItemListener : PublicationListener, PublicationBinder.Listener {
        override fun onItemLongClick(publication: MPublication): Boolean {
            showOptionsDialog(publication)
            // Returns false after showing the sheet, so the long press is reported as not
            // consumed.
            return false
        }

        override fun onItemClick(publication: MPublication) {
            BookOpenUtilities.getInstance(context).openBook(context, publication)
        }

        /**
         * Asks for confirmation first; only the positive button calls deleteBook, and cancel just
         * closes the dialog.
         */
        override fun onPublicationClick(publication: MPublication) {
            MaterialDialog(context).show {
                title(R.string.delete_book)
                positiveButton(R.string.ok) {
                    deleteBook(publication)
                }
                negativeButton(R.string.cancel) { dialog ->
                    dialog.dismiss()
                }
            }
        }

        fun showOptionsDialog(publication: MPublication) {
            val bottomSheetDialogFragment = BookInfoBottomSheetDialogFragment
                .newInstance(publication, BookInfoBottomSheetDialogFragment.getLocalAction(), this)
            bottomSheetDialogFragment.show(supportFragmentManager, "Dialog")
        }
    }

    private fun deleteBook(book: MPublication) {
        // Runs in lifecycleScope, so the work is cancelled with the activity. The list and UI
        // change only after presenter.deleteBook returns without throwing; any Exception skips the
        // removal, refresh and event and shows the failure toast instead.
        lifecycleScope.launch {
            try {
                presenter.deleteBook(this@BookListActivity, book)
                ToastHelper.showShort(context, getString(R.string.delete_successfully))
                publications.remove(book)
                updateUI()
                // Notifies other EventBus subscribers that a book was deleted.
                EventBus.getDefault().post(BookDeletedEvent(true))
            } catch (e: Exception) {
                ToastHelper.showLong(context, getString(R.string.delete_failed))
            }
        }
    }

    override fun initData() {
        // A missing extra falls back to expiring soon; the serializable extra is only set by
        // startWithBookshelfItem and is null otherwise.
        actionType = intent.getIntExtra(getActionTypeKey(), getExpiringSoonActionType())
        bookshelfItem = intent.getSerializableExtra(getDataKey()) as BookshelfItemModel?

        when (actionType) {
            getExpiringSoonActionType() -> title = getString(R.string.expiring_soon)
            getRecentlyReadActionType() -> title = getString(R.string.recently_read)
            getRecentlyAddedActionType() -> title = getString(R.string.recently_added)
            // For the three item-based types, a null bookshelfItem leaves the title unchanged and
            // the id at -1.
            getShelfActionType() ->
                bookshelfItem?.let {
                    title = it.name
                    shelfId = it.id
                }

            getCategoryActionType() ->
                bookshelfItem?.let {
                    title = it.name
                    categoryId = it.id
                }

            getSeriesActionType() ->
                bookshelfItem?.let {
                    title = it.name
                    seriesId = it.id
                }
        }

        // onCreate uses presenter and actionType, so initData must have run before that point.
        presenter = BookPresenterImpl()
    }

    override fun initViews() {
        super.initViews()

        val useCoverView =
            AppPreferences.getInstance(this).getBoolean("book_shelf_use_cover_view", true)
        onViewModeChanged(useCoverView)
    }

    override fun onViewModeChanged(useCoverView: Boolean) {
        // Tablets or landscape screens get 6 columns, everything else 3; for example, a phone
        // turned sideways switches from 3 to 6.
        val columnCount = if (ScreenUtils.getInstance(this).isTablet() ||
            ScreenUtils.getInstance(this).isLandscape()
        ) {
            6
        } else {
            3
        }

        // A new GridLayoutManager is set each time, which is how a rotation picks up the new
        // column count.
        findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = GridLayoutManager(this@BookListActivity.context, columnCount)
            itemAnimator = DefaultItemAnimator()
            adapter = this@BookListActivity.adapter
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebuilds the grid after a configuration change the activity handles itself, since the
        // column count depends on orientation.
        val useCoverView =
            AppPreferences.getInstance(this).getBoolean("book_shelf_use_cover_view", true)
        onViewModeChanged(useCoverView)
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_book_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reads actionType, so it relies on initData having set it; any code outside the six known
        // types throws RuntimeException.
        val publicationFlow: Flow<List<MPublication>> = when (actionType) {
            getExpiringSoonActionType() ->
                presenter.getPublicationsEndingAt(
                    context = this@BookListActivity,
                    endTime = System.currentTimeMillis() + DateUtils.WEEK_IN_MILLIS
                )
            getRecentlyReadActionType() ->
                presenter.getRecentlyReadPublications(this@BookListActivity)
            getRecentlyAddedActionType() ->
                presenter.getRecentlyAddedPublications(this@BookListActivity)
            getShelfActionType() ->
                presenter.getPublicationsByAuthor(
                    this@BookListActivity,
                    shelfId.toString()
                )
            getCategoryActionType() ->
                presenter.getPublicationsByCategory(
                    this@BookListActivity,
                    categoryId.toString()
                )
            getSeriesActionType() ->
                presenter.getPublicationsByCollection(
                    this@BookListActivity,
                    seriesId.toString()
                )
            else ->
                throw RuntimeException("Unknown [mActionType]")
        }

        // With this activity as the lifecycle owner, emissions are delivered only while the
        // activity is active, and the observer is removed when it is destroyed.
        publicationFlow.asLiveData()
            .observe(this) { publications ->
                this.publications.clear()
                this.publications.addAll(publications)
                updateUI()
            }
    }

    fun updateUI() {
        adapter.submitList(publications)
    }

    companion object {
        private const val DATA_EXTRA_KEY = "data"
        private const val ACTION_TYPE_KEY = "action_type"

        /**
         * Action codes 1 to 6 are sent as the action_type extra; initData and onCreate switch on
         * them.
         */
        private const val ACTION_EXPIRING_SOON = 1
        private const val ACTION_RECENTLY_READ = 2
        private const val ACTION_RECENTLY_ADDED = 3
        private const val ACTION_BY_SHELF = 4
        private const val ACTION_BY_CATEGORY = 5
        private const val ACTION_BY_SERIES = 6

        fun getShelfActionType(): Int {
            return ACTION_BY_SHELF
        }

        fun getCategoryActionType(): Int {
            return ACTION_BY_CATEGORY
        }

        fun getSeriesActionType(): Int {
            return ACTION_BY_SERIES
        }

        fun getExpiringSoonActionType(): Int {
            return ACTION_EXPIRING_SOON
        }

        fun getRecentlyAddedActionType(): Int {
            return ACTION_RECENTLY_ADDED
        }

        fun getRecentlyReadActionType(): Int {
            return ACTION_RECENTLY_READ
        }

        fun getActionTypeKey(): String {
            return ACTION_TYPE_KEY
        }

        fun getDataKey(): String {
            return DATA_EXTRA_KEY
        }

        /**
         * Start helpers for the three lists that need no BookshelfItemModel; only the action type
         * is put in the Intent.
         */
        fun startExpiringSoon(context: Context) {
            val starter = Intent(context, BookListActivity::class.java)
            starter.putExtra(getActionTypeKey(), getExpiringSoonActionType())
            context.startActivity(starter)
        }

        fun startRecentlyAdded(context: Context) {
            val starter = Intent(context, BookListActivity::class.java)
            starter.putExtra(getActionTypeKey(), getRecentlyAddedActionType())
            context.startActivity(starter)
        }

        fun startRecentlyRead(context: Context) {
            val starter = Intent(context, BookListActivity::class.java)
            starter.putExtra(getActionTypeKey(), getRecentlyReadActionType())
            context.startActivity(starter)
        }

        /**
         * actionType should be one of the shelf, category or series codes; the model goes in as a
         * serializable extra that initData reads back.
         */
        fun startWithBookshelfItem(
            context: Context,
            bookshelfItemModel: BookshelfItemModel,
            actionType: Int
        ) {
            val starter = Intent(context, BookListActivity::class.java)
            starter.putExtra(getActionTypeKey(), actionType)
            starter.putExtra(getDataKey(), bookshelfItemModel)
            context.startActivity(starter)
        }
    }
}
