/*
 * Drives the catalog profile screen against a local mock server. It seeds an Authentication row
 * and stored basic credentials under the authentication document's id, serves a profile JSON, then
 * checks the shown fields and the disconnect and remove buttons. Each test starts the screen from
 * the intent that CatalogProfileActivity.launch produces, so the extras are exactly what the app
 * passes. Screen work finishes off the main thread, so every check goes through waitFor, which
 * pumps the main looper until a condition holds or ten seconds pass.
 */
package com.lanredor.android.ui.catalogs

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.ui.opds.auth.AuthenticationCredentialsDao
import com.lanredor.android.ui.opds.auth.AuthenticationDocument
import com.lanredor.android.ui.opds.auth.Credentials
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CatalogProfileActivityTest {

    /**
     * Port 0 lets the system pick a free port, so parallel runs do not clash; every URL below is
     * built from the running server.
     */
    private val server = MockWebServer().apply { start(java.net.InetAddress.getByName("127.0.0.1"), 0) }
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The document id doubles as the key of both the Authentication row and the saved credentials.
     */
    private val docId = server.url("/auth.json").toString()
    /**
     * The profile link points at /profile on the same server. parseBytes returns a nullable
     * result, and the !! makes a parse failure fail the test class at once.
     */
    private val document = AuthenticationDocument.parseBytes("""{"id":"$docId","title":"Town Library",
        "authentication":[{"type":"http://opds-spec.org/auth/basic"}],
        "links":[{"rel":"profile","href":"${server.url("/profile")}","type":"application/opds-profile+json"}]}""".toByteArray())!!

    @After
    fun stop() = server.shutdown()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Checking again after the loop turns a timeout into a failure instead of a silent pass.
        assertTrue("timed out", done())
    }

    /** The intent the catalogs screen's account button starts. */
    private fun launched(): android.content.Intent {
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        CatalogProfileActivity.launch(host, document, "Town Library")
        // Reads back the intent the host tried to start, which the tests then use to build the
        // profile screen.
        return shadowOf(host).nextStartedActivity
    }

    @Test
    fun showsTheProfileThenDisconnectsAndRemovesTheAccount() {
        val dao = CantookDatabase.getDatabase(app).authenticationDao()
        val credentials = AuthenticationCredentialsDao(app)
        runBlocking {
            dao.insert(Authentication(catalog_id = null, identifier = docId, title = "Town Library", type = "http://opds-spec.org/auth/basic"))
            credentials.save(Credentials.BasicCredentials("reader", "secret"), docId)
        }
        // Only one response is queued, so the profile fetch is the only request the server answers
        // with data; loans 2 of 5 are what the screen must show.
        server.enqueue(MockResponse().setHeader("Content-Type", "application/opds-profile+json")
            .setBody("""{"name":"Ann Reader","email":"ann@example.org","holds":{"available":1,"total":3},"loans":{"available":2,"total":5}}"""))

        val activity = Robolectric.buildActivity(CatalogProfileActivity::class.java, launched()).setup().get()
        waitFor { activity.findViewById<TextView>(R.id.tv_name).text == "Ann Reader" }

        // takeRequest returns the first recorded request, which shows that the screen followed the
        // document's profile link.
        assertEquals("/profile", server.takeRequest().path)
        assertEquals("ann@example.org", activity.findViewById<TextView>(R.id.tv_email).text)
        assertEquals(String.format(app.getString(R.string.xofyavailable), 2, 5), activity.findViewById<TextView>(R.id.tv_loans).text)

        activity.findViewById<TextView>(R.id.tv_disconnect).performClick()
        // Disconnect hides its own button when done; after that no credentials remain for the
        // document id.
        waitFor { activity.findViewById<TextView>(R.id.tv_disconnect).visibility == View.GONE }
        assertNull(runBlocking { credentials.get(docId) })

        activity.findViewById<TextView>(R.id.tv_remove).performClick()
        // Remove finishes the screen and deletes the Authentication row keyed by the same id.
        waitFor { activity.isFinishing }
        assertNull(runBlocking { dao.findByIdentifier(docId) })
    }

    @Test
    fun aProfileThatCannotBeLoadedShowsTheError() {
        runBlocking { CantookDatabase.getDatabase(app).authenticationDao()
            .insert(Authentication(catalog_id = null, identifier = docId, title = "Town Library", type = "http://opds-spec.org/auth/basic")) }
        // A 500 reply leaves no profile to parse, and the screen should report it with the
        // datas_parse_failed toast.
        server.enqueue(MockResponse().setResponseCode(500))

        Robolectric.buildActivity(CatalogProfileActivity::class.java, launched()).setup()

        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.datas_parse_failed) }
    }
}
