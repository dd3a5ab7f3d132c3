/*
 * Tests the audiobook player screen under Robolectric. The player tests cover play and pause,
 * seeking and skipping, the time and progress labels, pre-downloads, the saved place, bookmarks,
 * the table of contents, playback speed and the sleep timer. Each of them creates AudiobookService
 * by hand, adds a book with TestBooks, opens it as the shelf would, and idles the main looper so
 * queued work has run before anything is checked. A separate test reads a chunked mock-server
 * response through HttpClientDataSource. The sleep timer test installs the Delivering media
 * shadows so that a controller's pause reaches the session.
 */
package com.lanredor.android.ui.audiobook

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageButton
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getRecyclerView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.upstream.DataSpec
import com.lanredor.android.R
import com.lanredor.android.TestBooks
import com.lanredor.android.TestBooks.Companion.add
import com.lanredor.android.TestBooks.Companion.idleUntil
import com.lanredor.android.TestBooks.Companion.openFromShelf
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.reading.R2OutlineActivity
import com.lanredor.android.utils.AppPreferences
import com.lanredor.android.utils.extensions.readium.createHttpClient
import com.lanredor.android.utils.media.AudiobookService
import com.lanredor.android.utils.media.HttpClientDataSource
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import java.time.Duration
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.mediatype.MediaType
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AudioBookPlayActivityTest {

    /**
     * Gives each test a fresh folder for the book files that TestBooks writes, and deletes it
     * after the test.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * A getter, so the current application is looked up on each use rather than held in a field.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Reads a label's current text as a plain String so it can be compared with assertEquals.
     */
    private fun text(player: Activity, id: Int) = player.findViewById<TextView>(id).text.toString()

    /** Picks row [index] of the list dialog the screen has just opened. */
    private fun pick(index: Int) {
        // Only works after a click has just opened a MaterialDialog with a list. Otherwise the
        // cast fails.
        val list = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
        // Measuring with spec 0 (unspecified) and then laying out into 1000 by 3000 px makes the
        // RecyclerView create its row views. Without this, findViewHolderForAdapterPosition
        // returns null and the !! below throws.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        // Runs the work the click posted to the main thread, so the screen has changed by the time
        // the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun playsSeeksAndSkipsShowingTheChapterTimesAndProgressAndKeepsThePlace() {
        // Robolectric starts no services by itself, so the playback service is created before the
        // screen that plays through it.
        Robolectric.buildService(AudiobookService::class.java).create()
        val book = add(TestBooks(tmp.root).audiobook(base = "http://127.0.0.1:9/"), MediaType.READIUM_AUDIOBOOK_MANIFEST.toString())
        // setup() takes the activity through create, start and resume. openFromShelf supplies the
        // same intent the shelf would send.
        val player = Robolectric.buildActivity(AudioBookPlayActivity::class.java, openFromShelf(book)).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()

        // It starts playing the first chapter.
        val play = player.findViewById<ImageButton>(R.id.btn_play)
        assertEquals(R.drawable.ic_pause_circle_filled, shadowOf(play.drawable).createdFromResId)
        assertEquals("Part One", text(player, R.id.tv_chapter))

        // Pausing first keeps the position still while the forward and seek steps below are
        // checked.
        play.performClick()
        assertEquals(R.drawable.ic_play_circle_filled, shadowOf(play.drawable).createdFromResId)
        player.findViewById<View>(R.id.btn_forward).performClick()
        // The two labels add up to 10:00, so the end label shows what is left of the chapter
        // rather than its length.
        assertEquals("00:30", text(player, R.id.tv_start_time))
        assertEquals("09:30", text(player, R.id.tv_end_time))
        assertTrue(text(player, R.id.tv_progression), text(player, R.id.tv_progression).startsWith("2% complete · "))
        // Once playing moves on, the service pre-downloads the chapter and the next one.
        val added = mutableListOf<Intent>()
        idleUntil {
            // nextStartedService hands out each queued intent once and then null, which ends the
            // sequence. filterTo keeps adding to the same list, so intents seen in earlier polls
            // still count toward the two expected.
            generateSequence { shadowOf(app).nextStartedService }.filterTo(added) { it.action == DownloadService.ACTION_ADD_DOWNLOAD }.size == 2
        }
        val downloads = added.map { it.getParcelableExtra<DownloadRequest>(DownloadService.KEY_DOWNLOAD_REQUEST)!!.uri.toString() }
        assertEquals(listOf("http://127.0.0.1:9/t1.mp3", "http://127.0.0.1:9/t2.mp3"), downloads)

        val seekBar = player.findViewById<SeekBar>(R.id.music_seekBar)
        // Passing true as fromUser makes the listener treat this as a drag by the user, not an
        // update from playback.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 700, true)
        player.findViewById<View>(R.id.btn_replay).performClick()
        assertEquals("Part Two", text(player, R.id.tv_chapter))
        // The times fit a seek bar counted in seconds over the whole book and a 30 s step back.
        // From 700, stepping back gives 670, which is 70 s past the 600 s first chapter, shown as
        // 01:10 in Part Two.
        assertEquals("01:10", text(player, R.id.tv_start_time))
        assertTrue(text(player, R.id.tv_progression).startsWith("45% complete · "))
        val dao = CantookDatabase.getDatabase(app).publicationDao()
        // The saved place is written asynchronously, so the test polls until it points at the
        // second track.
        idleUntil { runBlocking { dao.getCurrentBookmark(book.id) }?.href == "http://127.0.0.1:9/t2.mp3" }

        shadowOf(player).clickMenuItem(R.id.bookmark)
        idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.bookmark_add_successfully) }
        // Exactly one row must exist for the book, so the menu item added a single bookmark.
        assertEquals(1, runBlocking { CantookDatabase.getDatabase(app).bookmarkDao().findByPublicationIdOrdered(book.id.toLong()) }.size)

        shadowOf(player).clickMenuItem(R.id.toc)
        // The outline screen is opened for a result. Its request is taken here so the test can
        // build that screen from the same intent.
        val request = shadowOf(player).nextStartedActivityForResult
        val outline = Robolectric.buildActivity(R2OutlineActivity::class.java, request.intent).setup().get()
        outline.findViewById<ListView>(R.id.toc_list).performItemClick(null, 0, 0)
        // Hands the outline's result back to the player, as the system would. Choosing the first
        // entry moves playback back to Part One.
        shadowOf(player).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(outline).resultIntent)
        assertEquals("Part One", text(player, R.id.tv_chapter))
    }

    @Test
    fun chapterDownloadsReadATrackSentWithoutItsLengthToTheEnd() {
        // Port 0 lets the system pick a free port on the loopback address.
        val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
        // 100,000 bytes whose values count up and wrap every 256. Any dropped, repeated or
        // reordered chunk changes the bytes compared at the end.
        val track = ByteArray(100_000) { it.toByte() }
        // A chunked body has no Content-Length. The 1024-byte chunks split the track into 98
        // pieces, the last one 672 bytes.
        server.enqueue(MockResponse().setChunkedBody(Buffer().write(track), 1024))
        // The data source that the chapter downloads go through.
        val source = HttpClientDataSource.HttpClientDataSourceFactory(HttpClient.createHttpClient(context = app)).createDataSource()
        // With no length sent, open must report C.LENGTH_UNSET. Reading then has to continue until
        // the source signals the end.
        assertEquals(C.LENGTH_UNSET.toLong(), source.open(DataSpec(Uri.parse(server.url("/t1.mp3").toString()))))
        val read = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        // The sequence stops at the first null, which is when read returns C.RESULT_END_OF_INPUT.
        // Each read copies only the count it returned.
        generateSequence { source.read(buffer, 0, buffer.size).takeIf { it != C.RESULT_END_OF_INPUT } }.forEach { read.write(buffer, 0, it) }
        source.close()
        server.shutdown()
        assertArrayEquals(track, read.toByteArray())
    }

    @Test
    fun theSpeedDialogSetsAndStoresThePlaybackSpeed() {
        Robolectric.buildService(AudiobookService::class.java).create()
        val book = add(TestBooks(tmp.root).audiobook(), MediaType.READIUM_AUDIOBOOK_MANIFEST.toString())
        val player = Robolectric.buildActivity(AudioBookPlayActivity::class.java, openFromShelf(book)).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()

        player.findViewById<View>(R.id.btn_speed).performClick()
        // Row 4 of the speed list is the one the asserts below show as 1.5.
        pick(4)
        assertEquals("x1.5", text(player, R.id.btn_speed))
        // The speed is stored under "playback_speed". The default of 1f only applies if nothing
        // was saved.
        assertEquals(1.5f, AppPreferences.getInstance(app).getFloat("playback_speed", 1f))

        // The next book the service plays starts at the stored speed.
        val next = add(TestBooks(tmp.newFolder()).audiobook(), MediaType.READIUM_AUDIOBOOK_MANIFEST.toString())
        // A second book, from its own folder, opened in a new player. Its speed label can only
        // read x1.5 if the stored value was used.
        val nextPlayer = Robolectric.buildActivity(AudioBookPlayActivity::class.java, openFromShelf(next)).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("x1.5", text(nextPlayer, R.id.btn_speed))
    }

    @Test
    @Config(shadows = [DeliveringMediaSession::class, DeliveringMediaController::class, DeliveringTransportControls::class])
    fun theSleepTimerPausesPlaybackAfterTheChosenTime() {
        Robolectric.buildService(AudiobookService::class.java).create()
        val book = add(TestBooks(tmp.root).audiobook(), MediaType.READIUM_AUDIOBOOK_MANIFEST.toString())
        val player = Robolectric.buildActivity(AudioBookPlayActivity::class.java, openFromShelf(book)).setup().get()
        val looper = shadowOf(android.os.Looper.getMainLooper())
        looper.idle()
        val play = player.findViewById<ImageButton>(R.id.btn_play)

        player.findViewById<View>(R.id.btn_snooze).performClick()
        // Row 1 sets the timer that the checks below place between four and five minutes.
        pick(1)
        // idleFor moves the main looper's clock forward, so the delayed tasks due in the next four
        // minutes run without any real waiting.
        looper.idleFor(Duration.ofMinutes(4))
        assertEquals(R.drawable.ic_pause_circle_filled, shadowOf(play.drawable).createdFromResId)
        looper.idleFor(Duration.ofMinutes(1))
        // After one more minute the timer has fired and the button shows play again, meaning
        // playback paused.
        assertEquals(R.drawable.ic_play_circle_filled, shadowOf(play.drawable).createdFromResId)
    }
}
