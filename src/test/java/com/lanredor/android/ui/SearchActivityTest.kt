/*
 * Tests OPDS catalogue search. One test opens a feed in OPDSActivity, waits for its search menu
 * item, follows it into SearchActivity, submits a query from the keyboard and checks the request
 * the server saw. The other test calls buildSearchUrl directly on three URI templates. A
 * MockWebServer dispatcher answers every path with a small OPDS 2 feed whose title depends on
 * whether the path starts with /opds2/search, and it records each path for the assertions.
 */
package com.lanredor.android.ui

import android.content.Intent
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.lanredor.android.R
import com.lanredor.android.ui.opds.OPDSActivity
import com.lanredor.android.ui.opds.OpdsBooksFragment
import com.lanredor.android.utils.OPDSUtilities
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.shared.publication.Link
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    /**
     * A CopyOnWriteArrayList, because the dispatcher appends from the server's threads while the
     * test reads it on its own thread.
     */
    private val requested = CopyOnWriteArrayList<String>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requested += request.path!!
                // The search path gets the title Found and every other path gets All, so the two
                // feeds are told apart.
                val title = if (request.path!!.startsWith("/opds2/search")) "Found" else "All"
                // Every feed carries a relative templated search link. Resolving it against
                // /opds2/all.json gives /opds2/search{?query}, the path the first test expects.
                return MockResponse().setHeader("Content-Type", "application/opds+json").setBody("""{"metadata":{"title":"$title"},
                    "links":[{"rel":"search","href":"search{?query}","type":"application/opds+json","templated":true}],
                    "publications":[{"metadata":{"title":"$title book"},
                      "links":[{"rel":"http://opds-spec.org/acquisition","href":"/b/1.epub","type":"application/epub+zip"}]}]}""")
            }
        }
        // Started in the property initializer, before base reads server.port.
        start(InetAddress.getByName("127.0.0.1"), 0)
    }
    private val base = "http://127.0.0.1:${server.port}"

    @After
    fun stop() = server.shutdown()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * check throws IllegalStateException naming what was awaited, and the main looper is first
     * idled only after a 20 ms sleep.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20); idle()
        }
    }

    @Test
    fun searchesACatalogThroughItsSearchLink() {
        val intent = Intent(RuntimeEnvironment.getApplication(), OPDSActivity::class.java).putExtra("url", "$base/opds2/all.json")
        val feed = Robolectric.buildActivity(OPDSActivity::class.java, intent).setup().visible().get()
        waitFor("feed") {
            // The menu is invalidated each round so it is rebuilt from the current feed before the
            // item's visibility is checked.
            feed.invalidateOptionsMenu(); idle()
            shadowOf(feed).optionsMenu?.findItem(R.id.menu_search)?.isVisible == true
        }
        shadowOf(feed).clickMenuItem(R.id.menu_search)
        // The search item is expected to start an activity, and that intent is used to build
        // SearchActivity.
        val searchIntent = shadowOf(feed).nextStartedActivity
        val search = Robolectric.buildActivity(SearchActivity::class.java, searchIntent).setup().visible().get()

        val field = search.findViewById<EditText>(R.id.edt_search)
        // The query holds a space and an ampersand, so the request check below covers how both are
        // encoded.
        field.setText("war & peace")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH); idle()
        waitFor("results") { search.supportFragmentManager.findFragmentById(R.id.container) is OpdsBooksFragment }
        // Both %20 and + are accepted for the spaces, but the ampersand must arrive as %26, or it
        // would split the query.
        assertTrue(requested.toString(), "/opds2/search?query=war%20%26%20peace" in requested || "/opds2/search?query=war+%26+peace" in requested)
    }

    @Test
    fun buildsSearchUrlsFromTemplatesAndEncodesTheQuery() {
        val utilities = OPDSUtilities.getInstance(RuntimeEnvironment.getApplication())
        // The base is a paged feed URL, and a relative template resolves against its directory, so
        // page=2 doesn't carry over.
        fun url(href: String) = utilities.buildSearchUrl("http://127.0.0.1/opds/all.json?page=2", Link(href = href), "a&b c")
        assertEquals("http://127.0.0.1/opds/search?query=a%26b%20c", url("search{?query}"))
        // An absolute template keeps its own host and path, the unset page variable is left out,
        // and here the space is expected as +.
        assertEquals("http://127.0.0.1/s?query=a%26b+c", url("http://127.0.0.1/s{?query,page}"))
        // A path template puts the encoded query into the path, with %20 for the space.
        assertEquals("http://127.0.0.1/opds/find/a%26b%20c", url("find/{query}"))
    }
}
