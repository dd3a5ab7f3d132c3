/*
 * Checks the catalog registry screen. It loads a registry feed of two catalogs from a mock server,
 * marks the one already in the database with a done icon and the other with an add icon, and adds
 * the tapped one before finishing with RESULT_OK. The test seeds the database before building the
 * activity so that the marking can be compared. It polls the list through waitFor while the main
 * looper is pumped.
 */
package com.lanredor.android.ui.catalogs

import android.app.Activity
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Catalog
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class CatalogRegistryActivityTest {

    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
    /**
     * Catalog hrefs in the feed and in the database are both built from this base, so the Town row
     * matches the seeded row exactly.
     */
    private val base = "http://127.0.0.1:${server.port}"

    @After
    fun stop() = server.shutdown()

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            // check fails with the name of what was awaited, so a timeout says which condition
            // never held.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun listsARegistryMarksAddedCatalogsAndAddsOne() {
        fun catalog(name: String) = """{"metadata":{"title":"$name"},
            "links":[{"rel":"http://opds-spec.org/catalog","href":"$base/$name.json","type":"application/opds+json"}]}"""
        server.enqueue(MockResponse().setHeader("Content-Type", "application/opds+json")
            .setBody("""{"metadata":{"title":"Libraries"},"catalogs":[${catalog("Town")},${catalog("City")}]}"""))
        val dao = CantookDatabase.getDatabase(RuntimeEnvironment.getApplication()).catalogDao()
        // Seeding Town with the same href is what should turn its row's icon into ic_done.
        runBlocking { dao.insert(Catalog(name = "Town", href = "$base/Town.json", type = "application/opds+json")) }

        val intent = CatalogRegistryActivity.createIntent(RuntimeEnvironment.getApplication(), java.net.URL("$base/libraries.json"))
        // visible() attaches the window so the RecyclerView lays out its rows.
        val activity = Robolectric.buildActivity(CatalogRegistryActivity::class.java, intent).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(R.id.catalogs_list)
        waitFor("registry rows") { list.childCount == 2 }
        val rows = (0 until 2).map { list.getChildAt(it) }
        fun icon(i: Int) = shadowOf(rows[i].findViewById<ImageView>(R.id.icon).drawable).createdFromResId
        assertEquals(listOf("Town", "City"), rows.map { it.findViewById<TextView>(R.id.title).text.toString() })
        assertEquals(listOf(R.drawable.ic_done, R.drawable.ic_add), listOf(icon(0), icon(1)))

        // Tapping City, the row not yet saved, should store it and finish the screen.
        rows[1].performClick()
        waitFor("added catalog") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val added = runBlocking { dao.findByHref("$base/City.json") }!!
        // A catalog added from a registry is stored with DELETE permissions and with the feed's
        // title as its name.
        assertEquals("City" to Catalog.Permissions.DELETE, added.name to added.permissions)
    }
}
