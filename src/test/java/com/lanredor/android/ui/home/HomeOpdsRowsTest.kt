/*
 * Checks that the home screen shows rows from the OPDS feeds and the account configured in
 * config.json, served by a mock server on the fixed port 8088. A dispatcher answers by path: an
 * OPDS 2 feed, an Atom feed, an authentication document whose shelf link returns 401, and 404 for
 * anything else. The test seeds an Authentication row for that document and starts MainActivity.
 * It then polls every visible text in the window until the feed headings, their books, the
 * library's title and the sign-in prompt all appear.
 */
package com.lanredor.android.ui.home

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.ui.MainActivity
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetAddress

/** The app's config.json lists its homepage feeds on http://127.0.0.1:8088/. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class HomeOpdsRowsTest {

    /**
     * Content type of the Atom acquisition feed, with the OPDS catalog profile.
     */
    private val atom = "application/atom+xml;profile=opds-catalog;kind=acquisition"
    private val feeds = object : Dispatcher() {
        // Paths are matched exactly, so query strings or other paths fall to the 404 branch.
        override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
            "/opds/new.json" -> MockResponse().setHeader("Content-Type", "application/opds+json").setBody("""{"metadata":{"title":"New"},
                "publications":[{"metadata":{"title":"Fresh Book"},"links":[{"rel":"http://opds-spec.org/acquisition","href":"/b/1.epub","type":"application/epub+zip"}]}]}""")
            "/opds/popular.xml" -> MockResponse().setHeader("Content-Type", atom).setBody("""<feed xmlns="http://www.w3.org/2005/Atom"><id>p</id><title>Popular</title>
                <entry><title>Loved Book</title><id>urn:l</id><link rel="http://opds-spec.org/acquisition" type="application/epub+zip" href="/b/2.epub"/></entry></feed>""")
            "/auth.json" -> MockResponse().setHeader("Content-Type", "application/opds-authentication+json").setBody("""{"id":"http://127.0.0.1:8088/auth.json","title":"Town Library",
                "authentication":[{"type":"http://opds-spec.org/auth/basic"}],
                "links":[{"rel":"http://opds-spec.org/shelf","href":"http://127.0.0.1:8088/shelf.json","type":"application/opds+json"}]}""")
            "/shelf.json" -> MockResponse().setResponseCode(401).setHeader("Content-Type", "text/plain").setBody("no")
            else -> MockResponse().setResponseCode(404)
        }
    }

    /** Other test runs on this machine may hold the port for a moment: wait for it. */
    private val server: MockWebServer = run {
        // Retries binding for up to a minute, 200 ms apart.
        val end = System.currentTimeMillis() + 60_000
        while (true) {
            try {
                // Returns the started server from the run block; a binding failure falls through
                // to the retry.
                return@run MockWebServer().apply { dispatcher = feeds; start(InetAddress.getByName("127.0.0.1"), 8088) }
            } catch (e: java.net.BindException) {
                check(System.currentTimeMillis() < end) { "port 8088 stays busy" }
                Thread.sleep(200)
            }
        }
        // The loop leaves only by returning or by the failing check, so this line never runs.
        @Suppress("UNREACHABLE_CODE")
        error("unreachable")
    }

    @After
    fun stop() = server.shutdown()

    /**
     * Collects texts depth first, skipping any view that is not VISIBLE together with all its
     * children; buttons count because they are TextViews.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    @Test
    fun showsTheBrandedFeedsAndAShelfThatAsksToSignIn() {
        runBlocking {
            // The stored title differs from the document's; the row should show the document's
            // title, Town Library.
            CantookDatabase.getDatabase(RuntimeEnvironment.getApplication()).authenticationDao()
                .insert(Authentication(identifier = "http://127.0.0.1:8088/auth.json", title = "Town", type = ""))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val signIn = activity.getString(R.string.sign_in)
        // New releases is not the feed's own title, so that heading comes from something other
        // than the feed. The other texts match the feed, entry and document titles.
        val wanted = listOf("New releases", "Fresh Book", "Popular", "Loved Book", "Town Library", signIn)
        val end = System.currentTimeMillis() + 15_000
        // A shelf row lands above the rows already shown: scroll back to the top to see it.
        val list = activity.mHomeFragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // containsAll ignores order and any extra texts.
        while (!texts(activity.window.decorView).containsAll(wanted)) {
            list.scrollToPosition(0)
            // On timeout the message lists what the window shows and how many requests the server
            // received.
            check(System.currentTimeMillis() < end) { "home shows ${texts(activity.window.decorView)}, requests ${server.requestCount}" }
            Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
