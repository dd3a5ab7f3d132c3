/*
 * Shows a PDF publication from the intent in a Readium PDF navigator fragment, next to a database
 * record looked up by the intent's book id. onCreate installs the navigator's fragment factory
 * before super.onCreate, then sets the layout and hooks up the navigator. Each locator the
 * navigator emits is saved as the record's current location. A tap leaves fullscreen and opens a
 * reading options sheet with progress, from which the user can open the outline, add a bookmark or
 * close the reader. A resource load failure is reported to Crashlytics and ends the activity.
 */
package com.lanredor.android.ui.pdf

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Bookmark
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.dao.BookmarkDao
import com.lanredor.android.data.database.dao.PublicationDao
import com.lanredor.android.ui.reading.R2OutlineActivity
import com.lanredor.android.utils.SystemUiController
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.utils.UiHelper
import com.lanredor.android.widgets.ReadingOptionsSheet
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.readium.r2.navigator.Navigator
import org.readium.r2.navigator.pdf.PdfNavigatorFragment
import org.readium.r2.shared.extensions.getPublication
import org.readium.r2.shared.extensions.putPublication
import org.readium.r2.shared.fetcher.Resource
import org.readium.r2.shared.publication.Contributor
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.positions

class PdfActivity : AppCompatActivity(),
    SystemUiController.OnFullscreenChangeListener,
    ReadingOptionsSheet.Companion.ReadingOptionsListener {
    private lateinit var systemUi: SystemUiController
    private var bottomSheet: ReadingOptionsSheet? = null

    private var book: MPublication? = null

    private var authorNames: String? = null

    private lateinit var publicationDao: PublicationDao
    private lateinit var bookmarkDao: BookmarkDao

    private lateinit var publication:  Publication

    private lateinit var navigator: Navigator

    /**
     * Worked out once, on first read; runBlocking blocks the calling thread until the
     * publication's positions list is built, and only its size is kept.
     */
    private val positionCount by lazy { runBlocking { publication.positions().size } }

    /**
     * The lookup runs in a coroutine, so book and authorNames stay null until it finishes. Until
     * then, handlers that need book do nothing or fall back to publication metadata. A missing
     * extra gives id -1.
     */
    private fun loadBook() {
        lifecycleScope.launch {
            val bookId = intent.getIntExtra(EXTRA_BOOK_ID, -1)
            book = publicationDao.getById(bookId)
            authorNames = book?.getAuthorNames(this@PdfActivity)
        }
    }

    private fun setupNavigator() {
        // Needs the activity_r2_pdf layout to be set first, since the fragment is found by its
        // container id and cast directly.
        navigator = supportFragmentManager.findFragmentById(R.id.pdf_navigator) as PdfNavigatorFragment
        navigator.currentLocator.asLiveData().observe(this, LocatorObserver())
    }

    override fun onBookshelfClicked() {
        finish()
    }

    override fun onTableOfContentsClicked() {
        book?.let {
            // The chosen locator comes back through onActivityResult under REQUEST_OUTLINE.
            startActivityForResult(R2OutlineActivity.createIntent(this, it), REQUEST_OUTLINE)
        }
    }

    override fun onCustomizeStylesClicked() {
        super.onCustomizeStylesClicked()
    }

    override fun onDismissed() {
        // Closing the options sheet returns to fullscreen, which in turn clears bottomSheet in
        // onFullscreenChanged.
        systemUi.setFullscreen(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_OUTLINE -> {
                // A cancelled outline, or a result without a locator, leaves the current position
                // unchanged.
                if (resultCode != Activity.RESULT_OK) return
                val locator = data?.getParcelableExtra<Locator>(EXTRA_LOCATOR)
                if (locator != null) {
                    navigator.go(locator, animated = true)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        systemUi = SystemUiController(this, true, this)
        val db = CantookDatabase.getDatabase(this)
        publicationDao = db.publicationDao()
        bookmarkDao = db.bookmarkDao()

        loadBook()
        publication = intent.getPublication(this)

        // The factory must be in place before super.onCreate, because a restored navigator
        // fragment is rebuilt through it. The initial locator is optional, and a value that is not
        // a Locator becomes null, so the navigator falls back to its own start position.
        supportFragmentManager.fragmentFactory =
            PdfNavigatorFragment.createFactory(publication, if (intent.hasExtra(EXTRA_LOCATOR)) intent.getParcelableExtra<Parcelable>(EXTRA_LOCATOR) as? Locator else null, PdfListener())

        if (isFinishing) {
            // Already finishing: show an empty view
            super.onCreate(savedInstanceState)
            setContentView(View(this))
            return
        }
        super.onCreate(savedInstanceState)
        // Keeps the screen awake for as long as this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_r2_pdf)
        setupNavigator()
    }

    override fun onBookmarkClicked() {
        val book = book ?: return
        // Read before launching, so the bookmark records the position at the moment of the click.
        val locator = navigator.currentLocator.value
        lifecycleScope.launch {
            val bookmark = Bookmark.fromLocator(locator, book.id)
            // An existing bookmark counts as success, and insert only runs when none exists; a
            // positive row id from insert means it was stored.
            // The row is read again, as the saved position (its current bookmark) has moved since loadBook.
            if (bookmarkDao.existsForPublication(publicationDao.getById(book.id) ?: book, bookmark) ||
                (bookmarkDao.insert(bookmark) > 0)) {
                ToastHelper.showShort(this@PdfActivity, resources.getString(R.string.add_successfully))
            }
        }
    }

    override fun onFullscreenChanged(isFullscreen: Boolean) {
        // Any open sheet is closed first, so at most one sheet is shown at a time.
        bottomSheet?.dismiss()
        if (isFullscreen) {
            bottomSheet = null
        } else {
            // Prefers the database record's title and authors, and uses the publication metadata
            // until loadBook has finished.
            val title = book?.title ?: publication.metadata.title
            val authors = authorNames ?: publication.metadata.authors.joinToString(", ", transform = Contributor::name)
            val coverUrl = book?.cover ?: ""
            val locator = navigator.currentLocator.value
            val locations = locator.locations
            // For example, totalProgression 0.25, position 12 and 48 positions fill the three
            // placeholders. The first access to positionCount happens here and may block.
            val message = getString(
                R.string.progression_for_book_reading,
                UiHelper.formatProgression(locations.totalProgression?.toFloat()),
                locator.locations.position,
                positionCount,
            )

            ReadingOptionsSheet.newInstance(this, title, coverUrl, authors, message, false)
                .also { it.show(supportFragmentManager, null) }
                .also { bottomSheet = it }
        }
    }

    /**
     * Stores every navigator locator as the record's current location. Locators that arrive before
     * book is loaded are dropped, not queued.
     */
    inner class LocatorObserver : Observer<Locator> {
        override fun onChanged(locator: Locator?) {
            val id = book?.id
            if (id != null && locator != null) {
                lifecycleScope.launch {
                    publicationDao.setCurrentLocation(id, locator)
                }
            }
        }
    }

    inner class PdfListener : PdfNavigatorFragment.Listener {
        /**
         * Records the title, authors and failing href as Crashlytics keys before logging the
         * exception, so the report can be tied to a publication.
         */
        override fun onResourceLoadFailed(link: Link, error: Resource.Exception) {
            val firebaseCrash = FirebaseCrashlytics.getInstance()
            firebaseCrash.setCustomKey("publicationTitle", publication.metadata.title)
            firebaseCrash.setCustomKey("publicationAuthors", publication.metadata.authors.joinToString(", "))
            firebaseCrash.setCustomKey("resourceHref", link.href)
            firebaseCrash.recordException(error)
            // Out-of-memory failures get their own message; every other failure shares the generic
            // rendering error.
            val message = if (error is Resource.Exception.OutOfMemory) {
                getString(R.string.pdf_oom_error_message)
            } else {
                getString(R.string.rendering_error)
            }
            ToastHelper.showLong(this@PdfActivity, message)
            // The reader is closed after any load failure, so a partly rendered document is never
            // left on screen.
            finish()
        }

        override fun onTap(point: PointF): Boolean {
            // A tap leaves fullscreen, and that change opens the options sheet. Returning true
            // tells the navigator the tap was handled.
            systemUi.setFullscreen(false)
            return true
        }
    }

    companion object {

        private const val EXTRA_BOOK_ID = "bookId"
        private const val EXTRA_BASE_URL = "baseUrl"
        private const val EXTRA_LOCATOR = "locator"

        private const val REQUEST_OUTLINE = 1

        /**
         * The publication goes in through putPublication and is read back with getPublication in
         * onCreate. The locator extra is added only when not null, which matches the hasExtra
         * check there.
         */
        fun createIntent(context: Context, book: MPublication, publication: Publication, baseUrl: String, initialLocator: Locator?): Intent {
            return Intent(context, PdfActivity::class.java).apply {
                putPublication(publication)
                putExtra(EXTRA_BASE_URL, baseUrl)
                putExtra(EXTRA_BOOK_ID, book.id)
                if (initialLocator != null) {
                    putExtra(EXTRA_LOCATOR, initialLocator)
                }
            }
        }
    }
}
