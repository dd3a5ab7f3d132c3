/*
 * Drives the PDF reader under Robolectric with a book written to a temporary folder and added to
 * the library. Each test builds the shelf intent, starts the activity from it, and checks results
 * in the app database and in toasts. The first test turns a page and waits for the saved position
 * to change. It then taps the page to open the options sheet, bookmarks the page, and picks the
 * first outline entry, passing the outline activity's result back to the reader by hand. The
 * second test deletes the file after the intent is built, so the reader has nothing to render.
 */
package com.lanredor.android.ui.pdf

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.lanredor.android.R
import com.lanredor.android.TestBooks
import com.lanredor.android.TestBooks.Companion.add
import com.lanredor.android.TestBooks.Companion.idleUntil
import com.lanredor.android.TestBooks.Companion.openFromShelf
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.ui.reading.R2OutlineActivity
import com.lanredor.android.widgets.ReadingOptionsSheet
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.readium.r2.navigator.Navigator
import org.readium.r2.shared.util.mediatype.MediaType
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PdfActivityTest {

    /**
     * Gives each test a fresh folder for its generated book files; JUnit deletes it after the
     * test.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Getters rather than stored values, so the application and database are looked up when used,
     * not when the test object is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val db get() = CantookDatabase.getDatabase(app)

    /**
     * beforeStart runs after the shelf has produced the intent but before the activity exists,
     * which lets a test change the book's file in between; the !! fails the test if the shelf
     * returns no intent.
     */
    private fun openReader(book: MPublication, beforeStart: () -> Unit = {}): PdfActivity {
        val intent = openFromShelf(book)!!
        beforeStart()
        return Robolectric.buildActivity(PdfActivity::class.java, intent).setup().get()
    }

    /**
     * Position of the book's current bookmark, or null when none is saved; runBlocking waits for
     * the suspending DAO call.
     */
    private fun savedPage(book: MPublication) = runBlocking { db.publicationDao().getCurrentBookmark(book.id)?.position }

    /**
     * Sends a lone ACTION_UP at (5, 5) to the navigator fragment's view, then polls until a
     * ReadingOptionsSheet with a view is attached and returns that view for lookups.
     */
    private fun tapPage(reader: PdfActivity): View {
        val page = reader.supportFragmentManager.findFragmentById(R.id.pdf_navigator)!!.requireView()
        val now = SystemClock.uptimeMillis()
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5f, 5f, 0))
        idleUntil { reader.supportFragmentManager.fragments.any { it is ReadingOptionsSheet && it.view != null } }
        return reader.supportFragmentManager.fragments.filterIsInstance<ReadingOptionsSheet>().first { it.view != null }.requireView()
    }

    @Test
    fun keepsThePageBookmarksItAndJumpsThroughTheOutline() {
        val book = add(TestBooks(tmp.root).pdf(), MediaType.PDF.toString())
        val reader = openReader(book)
        // The reader loads its library row in the background first.
        repeat(50) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(10) }
        // Turning the page (a swipe on the real navigator) saves the new position.
        (reader.supportFragmentManager.findFragmentById(R.id.pdf_navigator) as Navigator).goForward(false)
        // One goForward from the opening page must store position 2; idleUntil keeps polling until
        // the background save lands.
        idleUntil { savedPage(book) == 2 }

        val options = tapPage(reader)
        assertEquals("paper", options.findViewById<TextView>(R.id.tv_title).text)
        assertTrue(options.findViewById<TextView>(R.id.tv_progression).text.endsWith("page 2 of 3"))
        // The styles row must be GONE, not merely invisible, in the PDF reader's options sheet.
        assertEquals(View.GONE, options.findViewById<View>(R.id.ll_customize_styles).visibility)
        options.findViewById<View>(R.id.ll_bookmark).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.add_successfully) }
        // Exactly one bookmark must exist for the book, and it must be at page 2.
        assertEquals(listOf(2), runBlocking { db.bookmarkDao().findByPublicationIdOrdered(book.id.toLong()) }.map { it.position })

        tapPage(reader).findViewById<View>(R.id.ll_table_of_contents).performClick()
        // The reader starts the outline for a result, and Robolectric does not launch it, so the
        // test builds that activity itself from the captured intent.
        val request = shadowOf(reader).nextStartedActivityForResult
        val outline = Robolectric.buildActivity(R2OutlineActivity::class.java, request.intent).setup().get()
        outline.findViewById<ListView>(R.id.toc_list).performItemClick(null, 0, 0)
        // Delivering the outline's result as the system would makes the reader jump to the first
        // entry, so the saved page goes back to 1.
        shadowOf(reader).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(outline).resultIntent)
        idleUntil { savedPage(book) == 1 }
    }

    @Test
    fun aPageThatCannotBeReadShowsWhyAndClosesTheReader() {
        val file = TestBooks(tmp.root).pdf()
        // The file is deleted only after the shelf has accepted the book, so opening gets past the
        // shelf's checks and fails inside the reader.
        val reader = openReader(add(file, MediaType.PDF.toString())) { file.delete() }
        idleUntil { reader.isFinishing }
        assertEquals(app.getString(R.string.rendering_error), ShadowToast.getTextOfLatestToast())
    }
}
