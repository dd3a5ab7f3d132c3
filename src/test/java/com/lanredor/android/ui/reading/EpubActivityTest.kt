/*
 * Exercises the EPUB reader end to end under Robolectric with a two-chapter test book: reading,
 * bookmarking, the outline, resuming, the settings sheet, and a start without the local
 * publication server. Tests start the activity from the shelf intent and open sheets with a
 * synthetic tap on the navigator fragment. They wait with idleUntil for background work before
 * checking the database, shared preferences, window attributes or toasts. Results of activities
 * started for a result are passed back by hand. The server test stops the shared server and
 * restarts it in a finally block, so later tests still find it running.
 */
package com.lanredor.android.ui.reading

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.TestBooks
import com.lanredor.android.TestBooks.Companion.add
import com.lanredor.android.TestBooks.Companion.idleUntil
import com.lanredor.android.TestBooks.Companion.openFromShelf
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.utils.AppPreferences
import com.lanredor.android.utils.BookOpenUtilities
import com.lanredor.android.widgets.FontFamily
import com.lanredor.android.widgets.FontFamilyBottomSheet
import com.lanredor.android.widgets.ReadingOptionsSheet
import com.lanredor.android.widgets.ReadingSettingsSheet
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.readium.r2.navigator.Navigator
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.services.positions
import org.readium.r2.shared.util.mediatype.MediaType
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EpubActivityTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val app get() = RuntimeEnvironment.getApplication()
    private val db get() = CantookDatabase.getDatabase(app)

    /** The reader of a library EPUB, started as a bookshelf tap starts it. */
    private fun openReader(book: MPublication): EpubActivity {
        // The !! fails the test if the shelf refuses to open the book.
        val intent = openFromShelf(book)!!
        return Robolectric.buildActivity(EpubActivity::class.java, intent).setup().get()
    }

    /**
     * Href of the book's current bookmark, or null while nothing has been saved.
     */
    private fun savedHref(book: MPublication) = runBlocking { db.publicationDao().getCurrentBookmark(book.id)?.href }

    /** A tap on the page leaves fullscreen, which opens the reading options sheet. */
    private fun tapPage(reader: EpubActivity): View {
        val page = reader.supportFragmentManager.findFragmentById(R.id.epub_navigator)!!.requireView()
        val now = SystemClock.uptimeMillis()
        // A lone ACTION_UP at (5, 5), with no ACTION_DOWN before it, is all the tap consists of.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5f, 5f, 0))
        // The sheet is shown asynchronously, so the test polls until it is attached with a view
        // before using it.
        idleUntil { sheet<ReadingOptionsSheet>(reader) != null }
        return sheet<ReadingOptionsSheet>(reader)!!.requireView()
    }

    /**
     * Returns the first fragment of type T that is still added and has a view, or null; the
     * reified T lets this one helper find any of the three sheet types.
     */
    private inline fun <reified T : DialogFragment> sheet(reader: EpubActivity): T? =
        reader.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull { it.isAdded && it.view != null }

    @Test
    fun readsShowsTheOptionsSavesABookmarkAndJumpsThroughTheOutline() {
        val book = add(TestBooks(tmp.root).epub(), MediaType.EPUB.toString())
        val reader = openReader(book)
        assertFalse(reader.isFinishing)
        // The reader stores its starting location by itself, so the first chapter must be saved
        // before any tap.
        idleUntil { savedHref(book) == "/OEBPS/ch1.xhtml" }

        val options = tapPage(reader)
        // The total is read from Readium's positions service, so the expected "page 1 of N"
        // follows whatever count the test book produces.
        val positions = runBlocking { reader.publication.positions().size }
        assertEquals("book", options.findViewById<TextView>(R.id.tv_title).text)
        assertEquals("Ada Writer", options.findViewById<TextView>(R.id.tv_author).text)
        assertTrue(options.findViewById<TextView>(R.id.tv_progression).text.endsWith("page 1 of $positions"))

        options.findViewById<View>(R.id.ll_bookmark).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.add_successfully) }
        val bookmarks = runBlocking { db.bookmarkDao().findByPublicationIdOrdered(book.id.toLong()) }
        assertEquals(listOf("/OEBPS/ch1.xhtml"), bookmarks.map { it.href })

        tapPage(reader).findViewById<View>(R.id.ll_table_of_contents).performClick()
        val request = shadowOf(reader).nextStartedActivityForResult
        val outline = Robolectric.buildActivity(R2OutlineActivity::class.java, request.intent).setup().get()
        // Waiting for one bookmark row ensures the outline has loaded the bookmark saved above
        // before the table of contents is checked.
        idleUntil { outline.findViewById<ListView>(R.id.bookmark_list).adapter?.count == 1 }
        val toc = outline.findViewById<ListView>(R.id.toc_list)
        assertEquals(listOf("Chapter One", "Chapter Two"), (0 until toc.adapter.count).map { toc.adapter.getItem(it).toString() })
        // Index 1 is "Chapter Two"; the outline must finish with RESULT_OK and a "locator" extra
        // pointing at that chapter's href.
        toc.performItemClick(null, 1, 1)
        assertEquals(Activity.RESULT_OK, shadowOf(outline).resultCode)
        val chosen = shadowOf(outline).resultIntent
        assertEquals("/OEBPS/ch2.xhtml", chosen.getParcelableExtra<Locator>("locator")!!.href)

        // Feeding the chosen locator back moves the reader, and the saved href must follow it to
        // the second chapter.
        shadowOf(reader).receiveResult(request.intent, Activity.RESULT_OK, chosen)
        idleUntil { savedHref(book) == "/OEBPS/ch2.xhtml" }

        // Opened again, the book resumes where it was left.
        val reopened = openReader(book).supportFragmentManager.findFragmentById(R.id.epub_navigator) as Navigator
        // currentLocator is a state flow, so value holds the location the new navigator opened at
        // right after setup.
        assertEquals("/OEBPS/ch2.xhtml", reopened.currentLocator.value.href)
    }

    @Test
    fun theSettingsSheetWritesTheUserPropertiesAndPreferences() {
        val reader = openReader(add(TestBooks(tmp.root).epub(), MediaType.EPUB.toString()))
        // The reader's own settings live in this named preferences file, apart from the default
        // preferences that hold themePref.
        val prefs = app.getSharedPreferences("org.readium.r2.settings", Activity.MODE_PRIVATE)
        // A brightness saved earlier is applied when the sheet opens.
        prefs.edit().putInt("reader_brightness", 30).commit()
        tapPage(reader).findViewById<View>(R.id.ll_customize_styles).performClick()
        idleUntil { sheet<ReadingSettingsSheet>(reader) != null }
        val settings = sheet<ReadingSettingsSheet>(reader)!!.requireView()
        // Brightness is stored as a percentage: the saved 30 must become a window screenBrightness
        // of 0.3.
        assertEquals(0.3f, reader.window.attributes.screenBrightness)
        // The sheet also writes its settings as JSON to this file, whose text is checked after the
        // font-size change.
        val userProperties = File(app.filesDir, "styles/UserProperties.json")

        settings.findViewById<View>(R.id.btn_fontSizeMore).performClick()
        // One press of the larger-font button must store 125 as a float, label the state "125%",
        // and write "125%" into the JSON file.
        assertEquals(125f, prefs.getFloat("fontSize", 0f))
        assertEquals("125%", settings.findViewById<TextView>(R.id.tv_fontSizeState).text)
        assertTrue(userProperties.readText().contains("125%"))

        // Auto follows a dark system when the theme setting is left at its default.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("themePref", "default").commit()
        // "+night" switches the Robolectric configuration to dark mode, so Auto must resolve to
        // appearance 1, the value the night theme uses below.
        RuntimeEnvironment.setQualifiers("+night")
        settings.findViewById<View>(R.id.iv_theme_auto).performClick()
        assertEquals(1, prefs.getInt("appearance", 0))

        // Picking the second theme explicitly keeps appearance 1, shows the night colour in its
        // swatch, turns auto_theme off and makes the status bar black.
        settings.findViewById<View>(R.id.iv_theme_two).performClick()
        assertEquals(1, prefs.getInt("appearance", 0))
        assertEquals(app.getColor(R.color.reader_night), (settings.findViewById<ImageView>(R.id.iv_theme_two).drawable as ColorDrawable).color)
        assertFalse(AppPreferences.getInstance(app).getBoolean("auto_theme", true))
        assertEquals(Color.BLACK, reader.window.statusBarColor)

        // Setting progress notifies the seek bar's listener as a drag would; 80 must map to 0.8 on
        // the window and be saved as 80.
        settings.findViewById<SeekBar>(R.id.seekbar_brightness).progress = 80
        assertEquals(0.8f, reader.window.attributes.screenBrightness)
        assertEquals(80, prefs.getInt("reader_brightness", 0))

        // Clicking the publisher-defaults box must leave advancedSettings stored as false.
        settings.findViewById<View>(R.id.cb_publishersDefault).performClick()
        assertFalse(prefs.getBoolean("advancedSettings", true))

        settings.findViewById<View>(R.id.tv_fontFamilyState).performClick()
        idleUntil { sheet<FontFamilyBottomSheet>(reader) != null }
        val fonts = sheet<FontFamilyBottomSheet>(reader)!!.requireView().findViewById<RecyclerView>(R.id.fontFamilyRecyclerView)
        // The list is measured and laid out by hand at 1000 by 2000 so that its view holders exist
        // and position 1 can be clicked.
        fonts.measure(0, 0); fonts.layout(0, 0, 1000, 2000)
        fonts.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Choosing font 1 stores its index, turns fontOverride on, and shows that font's title
        // back on the settings sheet.
        assertEquals(1, prefs.getInt("fontFamily", 0))
        assertTrue(prefs.getBoolean("fontOverride", false))
        assertEquals(FontFamily.allFonts[1].title, settings.findViewById<TextView>(R.id.tv_fontFamilyState).text)
    }

    @Test
    fun theReaderClosesWhenThePublicationServerIsNotRunning() {
        val book = add(TestBooks(tmp.root).epub(), MediaType.EPUB.toString())
        val intent = openFromShelf(book)!!
        // The server is stopped after the intent is built but before the activity exists, so the
        // reader must finish during setup.
        BookOpenUtilities.getInstance(app).stopServer()
        try {
            assertTrue(Robolectric.buildActivity(EpubActivity::class.java, intent).setup().get().isFinishing)
        } finally {
            // The server is restarted even when the assertion fails, because the singleton
            // outlives this test and other tests rely on it.
            BookOpenUtilities.getInstance(app).startServer(app)
        }
    }
}
