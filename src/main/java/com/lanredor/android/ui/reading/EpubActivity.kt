/*
 * Hosts a Readium EPUB navigator fragment for one publication and keeps the reading position,
 * bookmarks and appearance in step with the local database and shared preferences. onCreate loads
 * the book row and its saved bookmark, then installs a fragment factory that opens the navigator
 * at that locator. A locator observer writes each new position back to the database. Taps leave
 * fullscreen, which opens an options sheet; that sheet's callbacks open the outline, the style
 * sheet or a bookmark, and closing the style sheet returns to fullscreen. The appearance index
 * from preferences selects one of three colours for both the page background and the system bars.
 */
package com.lanredor.android.ui.reading

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PointF
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStarted
import com.lanredor.android.R
import com.lanredor.android.app.DeApplication
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Bookmark
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.utils.AppPreferences
import com.lanredor.android.utils.BookOpenUtilities
import com.lanredor.android.utils.Logger
import com.lanredor.android.utils.SystemUiController
import com.lanredor.android.utils.ThemeUtils
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.utils.UiHelper
import com.lanredor.android.widgets.ReadingOptionsSheet
import com.lanredor.android.widgets.ReadingSettingsSheet
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.shared.ReadiumCSSName
import org.readium.r2.shared.drm.DRM
import org.readium.r2.shared.extensions.getPublication
import org.readium.r2.shared.extensions.putPublicationFrom
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.positions
import java.util.Date

class EpubActivity : AppCompatActivity(), EpubNavigatorFragment.Listener, SystemUiController.OnFullscreenChangeListener,
    ReadingOptionsSheet.Companion.ReadingOptionsListener, ReadingSettingsSheet.Companion.DismissListener,
    ThemeChangeListener {
    lateinit var baseUrl: String
    lateinit var publication: Publication
    private var bookTitle = ""
    private var bookAuthor = ""
    private var bookCoverUrl = ""

    /**
     * Indexed by the appearance preference: 0, 1 and 2 map to the three colours set in
     * restoreSettings, so any other index throws.
     */
    lateinit var backgroundsColors: List<String>
    /**
     * Updated from the locator observer in onCreate, together with totalProgression.
     */
    private var position = 0
    private var totalProgression = 0.0
    /**
     * Computed once on first access by blocking the calling thread until the publication's
     * positions list is built, then cached.
     */
    private val positionCount: Int by lazy {
        runBlocking {
            publication.positions().count()
        }
    }

    protected var drm: DRM? = null
    protected var menuItem: MenuItem? = null
    private var book: MPublication? = null

    private var styleDialog: ReadingSettingsSheet? = null
    private lateinit var systemUi: SystemUiController
    private var progressionSheet: ReadingOptionsSheet? = null
    private lateinit var preferences: SharedPreferences
    private var touchExplorationEnabled: Boolean = false

    /**
     * Intent extra names shared by callers that start this activity and by the outline screen it
     * launches.
     */
    companion object {
        val bookIdKey = "bookId"
        val epubNameKey = "epubName"
        val drmKey = "drm"
        val baseUrlKey = "baseUrl"
        val bookAuthorKey = "bookAuthor"
        val bookCoverUrlKey = "bookCoverUrl"
        val isAudiobookKey = "isAudiobook"
    }

    /**
     * Null until the layout inflates the navigator, and also whenever the container holds a
     * fragment of another type.
     */
    private val navigatorFragment
        get() =
            supportFragmentManager.findFragmentById(R.id.epub_navigator) as? EpubNavigatorFragment

    /**
     * Order matters here: the fragment factory must be installed before super.onCreate, because
     * the framework recreates saved fragments during that call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        systemUi = SystemUiController(this, true, this)
        preferences = getSharedPreferences("org.readium.r2.settings", MODE_PRIVATE)

        publication = intent.getPublication(this)
        baseUrl = intent.getStringExtra("baseUrl") ?: throw Exception("baseUrl required")

        val publicationDao = CantookDatabase.getDatabase(this).publicationDao()
        runBlocking {
            // A missing extra yields -1, and the Long is narrowed to Int for the DAO, so book and
            // bookmark may both be null.
            val bookId = intent.getLongExtra(bookIdKey, -1)
            book =
                publicationDao.getById(bookId.toInt())

            val bookmark = publicationDao.getCurrentBookmark(bookId.toInt())
            // With no saved bookmark the locator is null, and the navigator opens at its default
            // start.
            val initialLocator = bookmark?.toLocator()
            supportFragmentManager.fragmentFactory =
                EpubNavigatorFragment.createFactory(
                    publication,
                    baseUrl,
                    initialLocator = initialLocator,
                    this@EpubActivity,
                )
        }

        // The navigator fragment exists only after setContentView, so navigatorFragment is null
        // above this point.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_r2_epub)
        supportActionBar?.hide()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        DeApplication.instance.addActivity(this)
        if (!BookOpenUtilities.serverRunning) {
            this.finish()
        }

        bookTitle = intent.getStringExtra(epubNameKey) ?: ""
        bookAuthor = intent.getStringExtra(bookAuthorKey) ?: ""
        bookCoverUrl = intent.getStringExtra(bookCoverUrlKey) ?: ""
        title = bookTitle

        // The short delay lets the options menu be created first; until then menuItem is null and
        // the safe call does nothing. The book's updated timestamp is also refreshed here.
        lifecycleScope.launch {
            delay(100)
            menuItem?.isVisible = intent.getBooleanExtra(drmKey, false)
            book?.let {
                CantookDatabase.getDatabase(this@EpubActivity).publicationDao()
                    .updateUpdated(it.id, Date())
            }
        }

        restoreSettings()

        (navigatorFragment)
            ?.currentLocator?.asLiveData()
            ?.observe(this) { locator ->
                if (locator == null) return@observe
                // Every non-null locator is persisted as the current location, so reopening the
                // book resumes at the last page shown.
                lifecycleScope.launch {
                    book?.let { publicationDao.setCurrentLocation(it.id, locator) }

                    totalProgression = locator.locations.totalProgression ?: 0.0
                    position = locator.locations.position ?: 0 + 1
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        DeApplication.instance.removeActivity(this)
        // Clears the static listener only if it still points to this instance, so another reader
        // activity's registration is left in place.
        if (ReadingSettingsSheet.dismissListener === this) ReadingSettingsSheet.dismissListener = null
    }

    override fun onResume() {
        super.onResume()
        // One settings sheet is created lazily and reused. Later steps in this class assign its
        // resourcePager.
        if (styleDialog == null) styleDialog = ReadingSettingsSheet.newInstance(this, preferences,
                publication.userSettingsUIPreset)

        val am = getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // While touch exploration is on, scroll mode is forced on and persisted. The 500 ms delay
        // gives the navigator's pager time to exist before the sheet pushes the setting to its web
        // views.
        touchExplorationEnabled = am.isTouchExplorationEnabled
        if (touchExplorationEnabled) {
            Logger.logInfo("isExploreByTouchEnabled is true")
            publication.userSettingsUIPreset[ReadiumCSSName.ref("scroll")] = true
            preferences.edit().putBoolean("scroll", true).apply()
            styleDialog?.saveUserProperties(this)

            Handler().postDelayed({
                styleDialog?.resourcePager = navigatorFragment?.resourcePager
                styleDialog?.applyPropertyToWebViews("scroll")
            }, 500)
        } else {
            Logger.logInfo("isExploreByTouchEnabled is false")
            // The scroll entry is removed from the UI preset unless the style is cjk-vertical,
            // which keeps it. The stored preference is left unchanged.
            if (publication.cssStyle != "cjk-vertical") {
                publication.userSettingsUIPreset.remove(ReadiumCSSName.ref("scroll"))

            }
            styleDialog?.resourcePager = navigatorFragment?.resourcePager

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {
            // Returns from an activity started with request code 1. The reader closes only when
            // that activity reports RESULT_OK with returned set to true.
            1 -> {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    val returned = intent.getBooleanExtra("returned", false)
                    if (returned) {
                        finish()
                    }
                }
            }
            // Request code 2 matches onTableOfContentsClicked. The chosen locator is opened
            // without animation.
            2 -> { /* Coming back from the outline */
                val locator = intent?.getParcelableExtra<Locator>("locator")
                if (resultCode == Activity.RESULT_OK && locator != null) {
                    navigatorFragment?.go(locator, false)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    /**
     * Sets backgroundsColors before anything reads it, because onThemeChanged indexes that
     * lateinit list.
     */
    private fun restoreSettings() {
        backgroundsColors = listOf("#ffffff", "#000000", "#faf4e8")

        var appearancePref = preferences.getInt("appearance", 0)
        // Auto theme overrides the stored choice. For example, a stored 2 on a device in light
        // mode becomes 0, which selects #ffffff.
        if (AppPreferences.getInstance(this).getBoolean("auto_theme", false)) {
            appearancePref = if (ThemeUtils.isDarkTheme(this)) 1 else 0
        }
        Logger.logInfo("appearancePref------$appearancePref")
        onThemeChanged(appearancePref)

        // Waits 800 ms and then only runs while the activity is started. This gives the
        // navigator's pager time to be created before its background is set.
        lifecycleScope.launch {
            delay(800)
            whenStarted {
                navigatorFragment?.let {
                    it.resourcePager.setBackgroundColor(Color.parseColor(backgroundsColors[appearancePref]))
                    if (styleDialog == null) styleDialog = ReadingSettingsSheet.newInstance(this@EpubActivity, preferences,
                            publication.userSettingsUIPreset)
                    styleDialog!!.resourcePager = it.resourcePager
                    // A further 500 ms pause passes before the appearance is applied to the web
                    // views through the sheet.
                    delay(500)
                    styleDialog!!.applyAppearance(appearancePref, this@EpubActivity)
                    styleDialog!!.applyPropertyToWebViews("appearance")

                }
            }
        }
    }

    /**
     * The translucent status flag is cleared and system-bar drawing is enabled, because
     * statusBarColor and navigationBarColor only take effect with those flags set. All three
     * branches paint both bars in the page colour.
     */
    override fun onThemeChanged(appearancePref: Int) {
        when (val backgroundColor = backgroundsColors[appearancePref]) {
            "#000000" -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.parseColor(backgroundColor)
                window.navigationBarColor = Color.parseColor(backgroundColor)
            }
            "#ffffff" -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.parseColor(backgroundColor)
                window.navigationBarColor = Color.parseColor(backgroundColor)
            }
            else -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.parseColor(backgroundColor)
                window.navigationBarColor = Color.parseColor(backgroundColor)
            }
        }
    }

    override fun onBookshelfClicked() {
        finish()
    }

    override fun onTableOfContentsClicked() {
        val intent = Intent(this@EpubActivity, R2OutlineActivity::class.java)
        intent.putPublicationFrom(this@EpubActivity)
        intent.putExtra(bookIdKey, book?.id?.toLong())
        // Request code 2 routes the outline's chosen locator back through onActivityResult.
        startActivityForResult(intent, 2)
    }

    override fun onCustomizeStylesClicked() {
        try {
            if (styleDialog == null) styleDialog =
                ReadingSettingsSheet.newInstance(this, preferences, publication.userSettingsUIPreset)
            // Shows the sheet only when it is neither attached nor already present under the same
            // tag, which avoids a second show from a double tap. Any exception from showing is
            // ignored.
            if (styleDialog?.isAdded == false && (supportFragmentManager.findFragmentByTag(
                    "DialogCustomStyle"
                ) == null)
            ) styleDialog?.show(
                supportFragmentManager,
                "DialogCustomStyle")
        } catch (_: Exception) {
        }
    }

    /**
     * When the style sheet closes, fullscreen is restored, and onFullscreenChanged then dismisses
     * the options sheet.
     */
    override fun onDismissed() {
        systemUi.setFullscreen(true)
    }

    /**
     * Every tap leaves fullscreen, which opens the options sheet. Returning true marks the tap as
     * handled.
     */
    override fun onTap(point: PointF): Boolean {
        systemUi.setFullscreen(false)
        return true
    }

    /**
     * Does nothing unless both the book row and a current locator exist.
     */
    override fun onBookmarkClicked() {
        book?.let {
            navigatorFragment?.currentLocator?.value?.let { locator ->
                lifecycleScope.launch {
                    val id = CantookDatabase.getDatabase(this@EpubActivity).bookmarkDao().insert(
                        Bookmark.fromLocator(locator, it.id)
                    )
                    Logger.logInfo("bookmark insert id=====$id")
                    // The toast is shown only for an inserted row id above zero.
                    if (id > 0) ToastHelper.showShort(this@EpubActivity,
                        getString(R.string.add_successfully))
                }
            }
        }
    }

    /**
     * Any open options sheet is always dismissed first, so at most one sheet exists. Entering
     * fullscreen just drops the reference.
     */
    override fun onFullscreenChanged(fullscreen: Boolean) {
        progressionSheet?.dismiss()
        if (fullscreen) progressionSheet = null
        else {
            // The title falls back to the publication metadata, and the cover falls back to an
            // empty string.
            progressionSheet = ReadingOptionsSheet.newInstance(
                    this,
                    book?.title ?: publication.metadata.title,
                    book?.cover ?: "",
                    publication.metadata.authors.joinToString(", ") { it.name },
                    navigatorFragment?.currentLocator?.value?.let {
                        // Fills the progression string from the formatted total progression, the
                        // current position and positionCount. For example, 0.25 progression at
                        // position 12 of 300 positions gives those three values. First use of
                        // positionCount blocks here while it is counted.
                        getString(
                            R.string.progression_for_book_reading,
                            UiHelper.formatProgression(it.locations.totalProgression?.toFloat()),
                            it.locations.position,
                            positionCount)
                    } ?: "",
                    true).apply { show(supportFragmentManager, null) }
        }
    }
}
