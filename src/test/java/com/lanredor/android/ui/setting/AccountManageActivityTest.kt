/*
 * Checks the account list and detail screens against a local MockWebServer. The server serves an
 * OPDS authentication document at /auth.json and an empty feed at every other path. The test seeds
 * one Authentication row and basic credentials, both keyed by the document URL, then opens the
 * list and follows its row into the detail screen. There it checks that the shelf entry starts the
 * OPDS screen, and finally removes the account. After removal the credentials must be gone and the
 * list must be empty.
 */
package com.lanredor.android.ui.setting

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.TestBooks
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.ui.opds.OPDSActivity
import com.lanredor.android.ui.opds.auth.AuthenticationCredentialsDao
import com.lanredor.android.ui.opds.auth.Credentials
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountManageActivityTest {

    /**
     * Binds to loopback on a free port as soon as the test object is built, so the server URL is
     * known before the test body runs.
     */
    private val server = MockWebServer().apply { start(java.net.InetAddress.getByName("127.0.0.1"), 0) }
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The document's id field is set to this same URL, because the account row and the saved
     * credentials are both keyed by it.
     */
    private val docId = server.url("/auth.json").toString()

    @After
    fun stop() = server.shutdown()

    /**
     * Uses idleUntil's default timeout, unlike the explicit 15 000 ms passed elsewhere.
     */
    private fun waitFor(done: () -> Boolean) = TestBooks.idleUntil(done = done)

    @Test
    fun listsAccountsOpensTheShelfAndRemovesTheAccount() {
        // Only /auth.json gets the authentication document; every other path, the shelf link
        // included, gets the empty "My loans" feed.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/auth.json" -> MockResponse().setHeader("Content-Type", "application/opds-authentication+json").setBody(
                    """{"id":"$docId","title":"Town Library","authentication":[{"type":"http://opds-spec.org/auth/basic"}],
                    "links":[{"rel":"http://opds-spec.org/shelf","href":"${server.url("/shelf")}","type":"application/opds+json"}]}""")
                else -> MockResponse().setHeader("Content-Type", "application/opds+json")
                    .setBody("""{"metadata":{"title":"My loans"},"publications":[]}""")
            }
        }
        val credentials = AuthenticationCredentialsDao(app)
        // The account row and its credentials must both exist before the list activity starts.
        runBlocking {
            CantookDatabase.getDatabase(app).authenticationDao()
                .insert(Authentication(identifier = docId, title = "Town Library", type = "http://opds-spec.org/auth/basic"))
            credentials.save(Credentials.BasicCredentials("reader", "secret"), docId)
        }

        val list = Robolectric.buildActivity(AccountManageActivity::class.java).setup().visible().get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        // Each poll forces a layout at 1080 by 1920, so rows loaded in the background are bound
        // before they are counted.
        waitFor { rows.layout(0, 0, 1080, 1920); rows.childCount == 1 }
        assertEquals("Town Library", rows.getChildAt(0).findViewById<TextView>(R.id.tv_title).text)
        rows.getChildAt(0).performClick()
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(AccountManageDetailActivity::class.java.name, opened.component!!.className)

        val detail = Robolectric.buildActivity(AccountManageDetailActivity::class.java, opened).setup().get()
        val shelf = detail.findViewById<View>(R.id.ll_bookshelf)
        // Waits for both the shelf and disconnect rows to become visible instead of assuming
        // either is shown right after setup.
        waitFor { shelf.visibility == View.VISIBLE && detail.findViewById<View>(R.id.ll_disconnect).visibility == View.VISIBLE }
        shelf.performClick()
        assertEquals(OPDSActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)

        // Removing the account must close the detail screen and delete the stored credentials; the
        // list, which is still running, must then drop its row.
        detail.findViewById<View>(R.id.tv_remove).performClick()
        waitFor { detail.isFinishing }
        assertNull(runBlocking { credentials.get(docId) })
        waitFor { rows.layout(0, 0, 1080, 1920); rows.childCount == 0 }
    }
}
