/*
 * Checks the home screen's blocks built from the local database and from the audiobook player. The
 * first test inserts books directly, one expiring within a day and one with a saved reading
 * position. It expects the expiring, recently read and recently added blocks in that order, with
 * the first block's heading opening a BookListActivity that lists only the expiring book. The
 * second test starts AudiobookService, opens a two-track audiobook in the player, and expects a
 * currently playing row whose button toggles between pause and play while the service keeps the
 * publication loaded.
 */
package com.lanredor.android.ui.home

import com.lanredor.android.TestBooks
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.ui.BookListActivity
import com.lanredor.android.ui.MainActivity
import com.lanredor.android.ui.audiobook.AudioBookPlayActivity
import com.lanredor.android.utils.media.AudiobookService
import com.lanredor.android.utils.AppPreferences
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.readium.r2.navigator.media.MediaService
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.util.mediatype.MediaType
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeBlocksTest {

    private val context get() = RuntimeEnvironment.getApplication()
    private val db get() = CantookDatabase.getDatabase(context)
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private val day = 24 * 3600 * 1000L

    @get:Rule
    val tmp = TemporaryFolder()

    private fun waitFor(done: () -> Boolean) = TestBooks.idleUntil(done = done)

    /**
     * Inserts a publication whose identifier and href derive from the title. edit runs last so a
     * test can override any field, and the returned id comes from insertPublication.
     */
    private fun book(title: String, edit: MPublication.() -> Unit = {}): Int = runBlocking(Dispatchers.IO) {
        val twoDaysAgo = Date(System.currentTimeMillis() - 2 * day)
        db.publicationDao().insertPublication(
            MPublication(identifier = "urn:$title", title = title, href = "$title.epub", type = "application/epub+zip")
                .apply { created = twoDaysAgo; updated = twoDaysAgo }.apply(edit)
        ).toInt()
    }

    private fun RecyclerView.texts(id: Int): List<String> {
        // Measuring and laying out at 720 by 6000 px makes the list bind as many rows as fit, so
        // their texts can be read.
        measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 720, 6000)
        // Rows without the given view are skipped rather than failing.
        return (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    @Test
    fun homeShowsExpiringReadAndAddedBlocksWhoseMoreOpensTheList() {
        // Expires one day from now, which the expiring block and its list should include.
        book("Dune") { expires = Date(System.currentTimeMillis() + day) }
        val emma = book("Emma")
        // What the reader stores when a page turns
        runBlocking(Dispatchers.IO) {
            // A progression of 0.5 in the first chapter is what makes Emma a recently read book.
            db.publicationDao().setCurrentLocation(emma, Locator("ch1.xhtml", "application/xhtml+xml", locations = Locator.Locations(progression = 0.5)))
        }
        AppPreferences.getInstance(context).putBoolean("import_book_from_assets_two", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val home = activity.supportFragmentManager.fragments.first { it is HomeFragment }
        val list = home.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val titles = listOf(R.string.expiring_soon, R.string.recently_read, R.string.recently_added).map { context.getString(it) }
        // Only the first three row titles are compared, in order.
        waitFor { list.texts(R.id.tv_title).take(3) == titles }

        list.getChildAt(0).findViewById<View>(R.id.home_title).performClick()
        // Builds the list screen from the intent that the heading tap started.
        val expiring = Robolectric.buildActivity(BookListActivity::class.java, shadowOf(activity).nextStartedActivity).setup().visible().get()
        assertEquals(titles[0], expiring.title)
        val books = expiring.findViewById<RecyclerView>(R.id.recyclerView)
        // Emma has no expiry, so only Dune belongs in the expiring list.
        waitFor { books.texts(R.id.tv_title) == listOf("Dune") }
    }

    @Test
    fun anAudiobookThatPlaysShowsInTheCurrentlyPlayingRow() {
        Robolectric.buildService(AudiobookService::class.java).create()
        // Registered with the Readium audiobook manifest media type; its track URLs are built on
        // the given base.
        val book = TestBooks.add(TestBooks(tmp.root).audiobook(base = "http://127.0.0.1:9/"), MediaType.READIUM_AUDIOBOOK_MANIFEST.toString())
        // Opens the book the way TestBooks.openFromShelf sets up a shelf tap, after
        // AudiobookService already exists.
        Robolectric.buildActivity(AudioBookPlayActivity::class.java, TestBooks.openFromShelf(book)).setup()
        AppPreferences.getInstance(context).putBoolean("import_book_from_assets_two", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val list = activity.supportFragmentManager.fragments.first { it is HomeFragment }.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The currently playing block must be the first row.
        waitFor { list.texts(R.id.tv_title).firstOrNull() == context.getString(R.string.currently_playing) }
        val row = list.getChildAt(0)
        assertEquals("Two Tracks", row.findViewById<TextView>(R.id.tv_publication_title).text.toString())
        val play = row.findViewById<ImageButton>(R.id.btn_play)
        // A playing book shows the pause icon.
        assertEquals(R.drawable.ic_pause_circle_filled, shadowOf(play.drawable).createdFromResId)
        // Its button pauses the player, which stays loaded, and the row offers play again.
        play.performClick()
        waitFor { shadowOf(play.drawable).createdFromResId == R.drawable.ic_play_circle_filled }
        // Reads the title from the navigator the service still holds after pausing.
        assertEquals("Two Tracks", MediaService.connect(context, AudiobookService::class.java).currentNavigator.value?.publication?.metadata?.title)
    }
}
