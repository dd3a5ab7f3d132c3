/*
 * Drives MainActivity under Robolectric to open an OPDS acquisition link that points at an LCP
 * licence served by a local MockWebServer. The licence's publication link points back to the same
 * server. The test polls the main looper until the latest toast shows LcpException.Unavailable's
 * message. It then checks that only the licence was requested and that the publication table is
 * still empty. The first-run preference is set before the activity starts, and the server is shut
 * down after each test.
 */
package com.lanredor.android.ui

import android.os.Looper
import android.preference.PreferenceManager
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.utils.OPDSUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.lcp.LcpException
import org.readium.r2.shared.publication.Link
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LcpAcquisitionTest {

    /**
     * Bound to loopback on port 0, so the system picks a free port; server.url builds URLs on that
     * port.
     */
    private val server = MockWebServer().apply { start(java.net.InetAddress.getByName("127.0.0.1"), 0) }
    private val context get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        server.shutdown()
    }

    @Test
    fun anLcpLicenceFromACatalogLinkIsRefusedWithItsMessageAndNothingIsImported() {
        val lcpl = """{"id":"lic-1","issued":"2020-01-01T00:00:00Z","provider":"http://127.0.0.1/provider",
            "encryption":{"profile":"http://readium.org/lcp/basic-profile","user_key":{"text_hint":"Your PIN"}},
            "links":[{"rel":"publication","href":"${server.url("/book.epub")}","type":"application/epub+zip"}],
            "rights":{"start":"2020-01-01T00:00:00Z","end":"2099-01-01T00:00:00Z"}}"""
        // Only the licence response is queued, and the request count below expects the publication
        // href never to be fetched.
        server.enqueue(MockResponse().setHeader("Content-Type", "application/vnd.readium.lcp.license.v1.0+json").setBody(lcpl))
        // Setting the same first-run key that LibraryImportTest sets marks the embedded books as
        // already imported, so the table can be expected to stay empty.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("import_book_from_assets_two", true).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java, MainActivity.createIntent(context)).setup().get()
        // Runs the work posted during setup, so the fragments exist before openLink takes the
        // first one.
        shadowOf(Looper.getMainLooper()).idle()
        // The link's properties carry lcp_hashed_passphrase as the Base64 of 32 fixed bytes.
        val link = Link(href = server.url("/loan.lcpl").toString(), type = "application/vnd.readium.lcp.license.v1.0+json",
            rels = setOf("http://opds-spec.org/acquisition"),
            properties = org.readium.r2.shared.publication.Properties(mapOf("lcp_hashed_passphrase" to java.util.Base64.getEncoder().encodeToString(ByteArray(32) { 7 }))))

        OPDSUtilities.getInstance(activity).openLink(activity.supportFragmentManager.fragments.first(), link, null, null, null)

        // The message of a fresh LcpException.Unavailable, compared with the toast text.
        val refusal = LcpException.Unavailable().message
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to 10 seconds, idling the main looper each round so posted toasts are
        // shown, and stops as soon as the text matches.
        while (ShadowToast.getTextOfLatestToast() != refusal && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(refusal, ShadowToast.getTextOfLatestToast())
        // takeRequest returns the first recorded request, which must be the licence.
        assertEquals("/loan.lcpl", server.takeRequest().path)
        assertEquals(1, server.requestCount)
        assertTrue(runBlocking(Dispatchers.IO) { CantookDatabase.getDatabase(context).publicationDao().getAllSortedByTitle().first() }.isEmpty())
    }
}
