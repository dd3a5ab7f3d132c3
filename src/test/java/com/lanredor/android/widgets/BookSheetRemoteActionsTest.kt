/*
 * Drives the book sheet's buttons for a catalog publication, each case built from a Publication
 * holding only an identifier, a title and the OPDS links under test. A MockWebServer on loopback
 * serves the links that must be fetched, and the requests it records show which link a button
 * downloaded. Links to other addresses are only compared as strings. Intents the activity starts
 * are read one at a time from Robolectric's queue, so each check sees only the next one started.
 */
package com.lanredor.android.widgets

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.MainActivity
import com.lanredor.android.ui.opds.OPDSActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Manifest
import org.readium.r2.shared.publication.Metadata
import org.readium.r2.shared.publication.Properties
import org.readium.r2.shared.publication.Publication
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The book sheet's remote actions on a catalog publication, shown from the home screen. */
@RunWith(RobolectricTestRunner::class)
class BookSheetRemoteActionsTest {

    /**
     * Started on loopback port 0 so the system picks a free port; server.url() builds links on
     * that port.
     */
    private val server = MockWebServer().apply { start(java.net.InetAddress.getByName("127.0.0.1"), 0) }
    private val context get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        server.shutdown()
    }

    /**
     * Polls until poll gives a non-null value, for at most 10 s. Each round first runs the queued
     * main-looper work, then sleeps 20 ms so background threads can move on. A timeout fails the
     * test with an AssertionError.
     */
    private fun <T> waitFor(poll: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            poll()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun sheet(activity: MainActivity, vararg links: Link): View {
        val publication = Publication(Manifest(metadata = Metadata(identifier = "urn:remote", title = "Remote Book"), links = links.toList()))
        // The remote action selects the sheet's catalog layout. Showing the sheet and idling the
        // looper lets the fragment build its view; without that, requireView would throw.
        val sheet = BookInfoBottomSheetDialogFragment.newInstanceFromPublication(publication, BookInfoBottomSheetDialogFragment.getRemoteAction())
        sheet.show(activity.supportFragmentManager, "sheet")
        shadowOf(Looper.getMainLooper()).idle()
        return sheet.requireView()
    }

    @Test
    fun borrowBuyAndAdobeOnlyBooks() {
        // Written with commit rather than apply, so the value is stored before MainActivity
        // starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("import_book_from_assets_two", true).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java, MainActivity.createIntent(context)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // Borrow: an OPDS loan link, given with no availability, opens in the catalog screen.
        val borrow = sheet(activity, Link(href = server.url("/borrow").toString(), type = "application/opds-publication+json",
            rels = setOf("http://opds-spec.org/acquisition/borrow")))
        val primary = borrow.findViewById<TextView>(R.id.btn_primary)
        assertEquals(context.getString(R.string.borrow), primary.text)
        primary.performClick()
        // Waits because the click may start the activity only after later looper work;
        // nextStartedActivity gives null until then.
        val loan = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(OPDSActivity::class.java.name, loan.component!!.className)
        assertEquals(server.url("/borrow").toString(), loan.getStringExtra("url"))

        // Buy: the store page opens outside the app.
        val buy = sheet(activity, Link(href = "http://127.0.0.1:9/store/remote", type = "text/html",
            rels = setOf("http://opds-spec.org/acquisition/buy")))
        buy.findViewById<TextView>(R.id.btn_primary).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Read right after one idle with no wait, so the view intent must already be queued by
        // then.
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("http://127.0.0.1:9/store/remote", store.dataString)

        // A book only offered through Adobe shows the notice instead of the buttons.
        val adobe = sheet(activity, Link(href = "http://127.0.0.1:9/book.acsm", type = "application/vnd.adobe.adept+xml",
            rels = setOf("http://opds-spec.org/acquisition")))
        // The only link here is an ACSM one with a plain acquisition rel.
        assertEquals(View.VISIBLE, adobe.findViewById<View>(R.id.acs_tips_btn).visibility)
        assertEquals(View.GONE, adobe.findViewById<View>(R.id.btn_primary).visibility)
        assertTrue(adobe.findViewById<TextView>(R.id.acs_tips_btn).text.isNotEmpty())
    }

    @Test
    fun holdSubscribeReadOnlineAndSample() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("import_book_from_assets_two", true).commit()
        shadowOf(context).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(MainActivity::class.java, MainActivity.createIntent(context)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val acquisition = "http://opds-spec.org/acquisition"

        // Hold: a borrow link with no copy free places a hold through the same link.
        val hold = sheet(activity, Link(href = server.url("/hold").toString(), type = "application/opds-publication+json",
            rels = setOf("$acquisition/borrow"), properties = Properties(mapOf("availability" to mapOf("state" to "unavailable"))))
        ).findViewById<TextView>(R.id.btn_primary)
        // The unavailable state turns the borrow label into place-a-hold. The click still starts
        // an activity whose url extra is this link's href.
        assertEquals(context.getString(R.string.placeahold), hold.text)
        hold.performClick()
        assertEquals(server.url("/hold").toString(), waitFor { shadowOf(activity).nextStartedActivity }.getStringExtra("url"))
        // A cover link listed after an LCP hold keeps the hold.
        val lcpHold = sheet(activity, Link(href = "http://127.0.0.1:9/hold.lcpl", type = "application/vnd.readium.lcp.license.v1.0+json",
            rels = setOf("$acquisition/borrow"), properties = Properties(mapOf("availability" to mapOf("state" to "unavailable")))),
            Link(href = "http://127.0.0.1:9/cover.jpg", type = "image/jpeg", rels = setOf("http://opds-spec.org/image")))
        // The image link comes last, so this checks that the label follows the acquisition link
        // and not the final link in the list.
        assertEquals(context.getString(R.string.placeahold), lcpHold.findViewById<TextView>(R.id.btn_primary).text)

        // Subscribe and read online open their pages.
        val subscribe = sheet(activity, Link(href = "http://127.0.0.1:9/subscribe", type = "text/html", rels = setOf("$acquisition/subscribe")))
            .findViewById<TextView>(R.id.btn_primary)
        assertEquals(context.getString(R.string.subscribe), subscribe.text)
        subscribe.performClick()
        assertEquals("http://127.0.0.1:9/subscribe", waitFor { shadowOf(activity).nextStartedActivity }.dataString)
        // A text/html link with the plain acquisition rel is expected on the secondary button, and
        // its click starts a view intent on the href.
        val online = sheet(activity, Link(href = "http://127.0.0.1:9/read", type = "text/html", rels = setOf(acquisition)))
            .findViewById<TextView>(R.id.btn_secondary)
        assertEquals(context.getString(R.string.read_online), online.text)
        online.performClick()
        assertEquals("http://127.0.0.1:9/read", waitFor { shadowOf(activity).nextStartedActivity }.dataString)

        // Sample: the secondary button downloads the sample.
        server.enqueue(MockResponse().setHeader("Content-Type", "application/epub+zip").setBody("sample"))
        val sample = sheet(activity, Link(href = server.url("/book.epub").toString(), type = "application/epub+zip", rels = setOf(acquisition)),
            Link(href = server.url("/sample.epub").toString(), type = "application/epub+zip", rels = setOf("$acquisition/sample"))
        ).findViewById<TextView>(R.id.btn_secondary)
        // The label is awaited because it may be set after the view first appears.
        waitFor { sample.text.takeIf { it == context.getString(R.string.read_sample) } }
        sample.performClick()
        waitFor { server.requestCount.takeIf { it > 0 } }
        // takeRequest returns the oldest recorded request. The main book's link is on the same
        // server, so the path shows which of the two links was fetched.
        assertEquals("/sample.epub", server.takeRequest().path)

        // An audiobook manifest plays; the secondary button downloads the book's EPUB.
        server.enqueue(MockResponse().setHeader("Content-Type", "application/epub+zip").setBody("book"))
        val both = sheet(activity, Link(href = "http://127.0.0.1:9/book.json", type = "application/audiobook+json", rels = setOf(acquisition)),
            Link(href = server.url("/full.epub").toString(), type = "application/epub+zip", rels = setOf(acquisition)))
        assertEquals(context.getString(R.string.play), both.findViewById<TextView>(R.id.btn_primary).text)
        val epub = both.findViewById<TextView>(R.id.btn_secondary)
        assertEquals(View.VISIBLE, epub.visibility)
        assertEquals(context.getString(R.string.download), epub.text)
        epub.performClick()
        // requestCount counts every request since the server started, so the sample download made
        // it 1 and this download must bring it past 1. The sample request was already taken, so
        // takeRequest now returns this one.
        waitFor { server.requestCount.takeIf { it > 1 } }
        assertEquals("/full.epub", server.takeRequest().path)
    }
}
