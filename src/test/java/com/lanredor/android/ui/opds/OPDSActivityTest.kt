/*
 * Drives OPDSActivity under Robolectric against a MockWebServer whose dispatcher answers from the
 * mutable feeds map and records every path it is asked for. Each test first fills feeds, then
 * opens the activity with a url extra. It then polls with waitFor, which idles the main looper
 * between checks, until the shown fragment, the window text or a toast reflects the response.
 * Assertions read visible text through texts, menus and started-activity intents through
 * Robolectric shadows, and the requested list to prove that pages, related feeds and downloads
 * were fetched. Each test instance starts its own server on a free port, and stop shuts it down
 * afterwards.
 */
package com.lanredor.android.ui.opds

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.ui.catalogs.CatalogRegistryActivity
import com.lanredor.android.ui.common.ImageBrowserActivity
import com.lanredor.android.widgets.FacetsBottomSheetFragment
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import com.lanredor.android.ui.MainActivity
import com.lanredor.android.utils.AppPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.shared.util.http.HttpException
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class OPDSActivityTest {

    /**
     * Keyed by the request path including its query string, with the content type and body to send
     * back.
     */
    private val feeds = mutableMapOf<String, Pair<String, String>>()
    /**
     * The server's threads append to this list while the test thread reads it, hence a
     * copy-on-write list.
     */
    private val requested = CopyOnWriteArrayList<String>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The path keeps its query, so "/opds/new.xml?page=2" matches its own entry and
                // not the first page.
                requested += request.path!!
                // Any path not put in feeds gets an empty 404.
                val (type, body) = feeds[request.path] ?: return MockResponse().setResponseCode(404)
                return MockResponse().setHeader("Content-Type", type).setBody(body)
            }
        }
        // Port 0 lets the system pick a free port on the loopback interface.
        start(InetAddress.getByName("127.0.0.1"), 0)
    }
    /**
     * Built from the bound port, so every feed URL a test opens points at this server.
     */
    private val base = "http://127.0.0.1:${server.port}"

    @After
    fun stop() = server.shutdown()

    /**
     * Runs the tasks queued on the main looper, so UI updates posted by background loads land
     * before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Checks condition, then sleeps 20 ms and idles until it holds. After about 10 s, check throws
     * an IllegalStateException that includes seen() to show what had arrived. A condition that is
     * already true returns without any idling.
     */
    private fun waitFor(what: String, seen: () -> String = { "" }, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what ${seen()}" }
            Thread.sleep(20); idle()
        }
    }

    private fun open(url: String): OPDSActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), OPDSActivity::class.java).putExtra("url", url)
        // setup runs create, start and resume, and visible attaches the window so views get
        // measured and laid out.
        return Robolectric.buildActivity(OPDSActivity::class.java, intent).setup().visible().get()
    }

    /**
     * Null until the activity has placed a fragment in its container.
     */
    private fun OPDSActivity.shown() = supportFragmentManager.findFragmentById(R.id.container)

    /**
     * Walks the tree depth first and collects the text of visible TextViews in child order. A
     * hidden group hides its whole subtree.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    /**
     * The OPDS 1 acquisition feed type that the Atom feeds below are served as.
     */
    private val atom = "application/atom+xml;profile=opds-catalog;kind=acquisition"
    /**
     * Entry n has the title "Book n", the id "urn:n", the author Writer and an EPUB acquisition
     * link to /b/n.epub.
     */
    private fun entry(n: Int) = """<entry><title>Book $n</title><id>urn:$n</id><author><name>Writer</name></author>
        <link rel="http://opds-spec.org/acquisition" type="application/epub+zip" href="/b/$n.epub"/></entry>"""

    @Test
    fun opensEachKindOfFeedOnItsOwnPage() {
        // The first page holds entries 1 and 2 and links to page 2 as next. Page 2 adds entry 3.
        feeds["/opds/new.xml"] = atom to """<feed xmlns="http://www.w3.org/2005/Atom"><id>new</id><title>New</title>
            <link rel="next" type="$atom" href="/opds/new.xml?page=2"/>${entry(1)}${entry(2)}</feed>"""
        feeds["/opds/new.xml?page=2"] = atom to """<feed xmlns="http://www.w3.org/2005/Atom"><id>new</id><title>New</title>${entry(3)}</feed>"""
        val books = open("$base/opds/new.xml")
        // A count of 3 is reached only after page 2 is appended to the two rows of page 1.
        waitFor("paged grid") { (books.shown()?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: 0) >= 3 }
        assertTrue(books.shown() is OpdsBooksFragment)
        assertTrue("/opds/new.xml?page=2" in requested)

        // Relative hrefs resolve against the feed URL, so fr.json becomes "$base/opds2/fr.json",
        // as checked when the facet is clicked.
        feeds["/opds2/home.json"] = "application/opds+json" to """{"metadata":{"title":"Home"},
            "links":[{"rel":"self","href":"home.json","type":"application/opds+json"}],
            "navigation":[{"href":"fiction.json","title":"Fiction","type":"application/opds+json"}],
            "facets":[{"metadata":{"title":"Language"},"links":[{"href":"fr.json","title":"French","type":"application/opds+json"}]}]}"""
        val home = open("$base/opds2/home.json")
        waitFor("navigation page") { home.shown() is OpdsMultiTypeFragment && "Fiction" in texts(home.shown()!!.requireView()) }
        // The menu is rebuilt after the feed has loaded, so the filter item's visibility reflects
        // the facet group.
        home.invalidateOptionsMenu(); idle()
        assertTrue(shadowOf(home).optionsMenu.findItem(R.id.action_filter).isVisible)
        shadowOf(home).clickMenuItem(R.id.action_filter); idle()
        // single() fails if the filter click showed no facets sheet or more than one.
        val sheet = home.supportFragmentManager.fragments.filterIsInstance<FacetsBottomSheetFragment>().single()
        assertTrue("Language" in texts(sheet.requireView()))
        // Returns the first TextView reading "French" in depth-first order, or null.
        fun find(v: View): View? = if (v is TextView && v.text == "French") v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(sheet.requireView())!!.performClick(); idle()
        // Clicking a facet is expected to start another OPDSActivity for the facet's resolved
        // href.
        val facet = shadowOf(home).nextStartedActivity
        assertEquals(OPDSActivity::class.java.name to "$base/opds2/fr.json", facet.component!!.className to facet.getStringExtra("url"))

        feeds["/opds2/writer.json"] = "application/opds+json" to """{"metadata":{"title":"By Writer"},"publications":[
            {"metadata":{"identifier":"urn:other","title":"Other Book"},"links":[{"rel":"http://opds-spec.org/acquisition","href":"/b/2.epub","type":"application/epub+zip"}]}]}"""
        feeds["/opds2/related.json"] = "application/opds+json" to """{"metadata":{"title":"Related"},"publications":[
            {"metadata":{"identifier":"urn:similar","title":"Similar Book"},"links":[{"rel":"http://opds-spec.org/acquisition","href":"/b/3.epub","type":"application/epub+zip"}]}]}"""
        // A lone publication document. Its author link (writer.json) and its related link
        // (related.json) are feeds whose books must also appear on the detail page.
        feeds["/opds2/book.json"] = "application/opds-publication+json" to """{"metadata":{"identifier":"urn:lone","title":"Lone Book",
            "author":{"name":"Writer","links":[{"href":"writer.json","type":"application/opds+json"}]}},
            "links":[{"rel":"http://opds-spec.org/acquisition","href":"/b/1.epub","type":"application/epub+zip"},
            {"rel":"related","href":"related.json","title":"Readers also liked","type":"application/opds+json"}],
            "images":[{"href":"/c/1.png","type":"image/png"}]}"""
        val detail = open("$base/opds2/book.json")
        // On timeout, the message lists the paths requested so far and the visible texts.
        waitFor("detail page with related blocks", { "$requested ${detail.shown()?.view?.let { texts(it) }}" }) {
            detail.shown() is OpdsDetailFragment && texts(detail.shown()!!.requireView()).containsAll(listOf("Lone Book", "Other Book", "Similar Book"))
        }
        val header = detail.shown()!!.requireView()
        header.findViewById<View>(R.id.header_cover).performClick()
        // nextStartedActivity removes the intent it returns, so the about click below is checked
        // on its own intent.
        assertEquals(ImageBrowserActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        header.findViewById<View>(R.id.about_container).performClick()
        assertEquals(OPDSBookMetadataActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        // Its download button fetches the book (the catalogs open over the main screen, which starts the downloads).
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).putBoolean("import_book_from_assets_two", true)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        header.findViewById<View>(R.id.btn_primary).performClick()
        // /b/1.epub is the acquisition href of book.json, so its request shows that the button
        // started the download.
        waitFor("download of the book", { "$requested" }) { "/b/1.epub" in requested }

        // A feed that lists catalogs, which the activity is expected to hand to
        // CatalogRegistryActivity rather than show itself.
        feeds["/registry.json"] = "application/opds+json" to """{"metadata":{"title":"Libraries"},
            "catalogs":[{"metadata":{"title":"Town"},"links":[{"rel":"http://opds-spec.org/catalog","href":"/town.json","type":"application/opds+json"}]}]}"""
        val registry = open("$base/registry.json")
        // The peek leaves the intent in place, so the next line can take it.
        waitFor("registry screen") { shadowOf(registry).peekNextStartedActivity() != null }
        assertEquals(CatalogRegistryActivity::class.java.name, shadowOf(registry).nextStartedActivity.component!!.className)
    }

    @Test
    fun booksAlreadyInTheLibraryShowTheIconOfTheirOwnKind() {
        // Each entry has a self link /p/name.xml and an acquisition link of the given type.
        fun stored(name: String, type: String) = "<entry><title>$name</title><id>urn:$name</id><link rel=\"self\" href=\"/p/$name.xml\"/>" +
            "<link rel=\"http://opds-spec.org/acquisition\" type=\"$type\" href=\"/b/$name\"/></entry>"
        feeds["/opds/stored.xml"] = atom to """<feed xmlns="http://www.w3.org/2005/Atom"><id>stored</id><title>Stored</title>
            ${stored("paper", "application/epub+zip")}${stored("voice", "application/audiobook+json")}</feed>"""
        // The stored publications have the same source URL as the entries' self links, so the grid
        // can tell that both are already in the library.
        val dao = CantookDatabase.getDatabase(RuntimeEnvironment.getApplication()).publicationDao()
        // The inserts run on the IO dispatcher, and the test waits for them before the activity
        // opens.
        runBlocking(Dispatchers.IO) {
            listOf("paper", "voice").forEach { dao.insertPublication(MPublication(title = it, href = it, type = "", source = "$base/p/$it.xml")) }
        }
        val books = open("$base/opds/stored.xml")
        val grid = { books.shown()?.view?.findViewById<RecyclerView>(R.id.recyclerView) }
        // A view holder at position 1 means both rows are bound.
        waitFor("both rows") { grid()?.findViewHolderForAdapterPosition(1) != null }
        val icons = (0..1).map { grid()!!.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<ImageView>(R.id.iv_opds_status) }
        // In row order, the EPUB entry should show the ebook icon and the audiobook entry the
        // headset icon, compared by the drawable resource each was created from.
        assertEquals(listOf(R.drawable.ic_ebook, R.drawable.ic_headset), icons.map { shadowOf(it.drawable).createdFromResId })
    }

    @Test
    fun emptyFeedsAndBadResponsesShowTheirMessage() {
        feeds["/empty.json"] = "application/opds+json" to """{"metadata":{"title":"Nothing"},"publications":[]}"""
        val empty = open("$base/empty.json")
        // The no_content message is searched in the whole window rather than in the fragment view.
        waitFor("empty state") { empty.getString(R.string.no_content) in texts(empty.window.decorView) }

        feeds["/page.html"] = "text/html" to "<html><body>Hello</body></html>"
        open("$base/page.html")
        // An HTML answer is expected to end in a MalformedResponse toast.
        waitFor("non-OPDS toast") { ShadowToast.getTextOfLatestToast() == HttpException.Kind.MalformedResponse.description }

        // Port 1 on loopback is not served by this test's server, and the failed connection is
        // expected to be reported as Offline.
        open("http://127.0.0.1:1/unreachable.xml")
        waitFor("unreachable toast") { ShadowToast.getTextOfLatestToast() == HttpException.Kind.Offline.description }
    }
}
