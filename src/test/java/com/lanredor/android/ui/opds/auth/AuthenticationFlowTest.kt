/*
 * Runs sign-in end to end. A background OpdsClient request for the feed gets a 401 with an
 * authentication document, a sign-in screen is started, and the test fills it in through its views
 * or the web view's callback. serve swaps the server's dispatcher for each test, loadFeed runs the
 * request on the IO dispatcher in GlobalScope so the test thread stays free to idle the main
 * looper, and await polls until the deferred result is ready. Tests then check the feed title
 * returned, what SecureTokenStore keeps under the document id, and the requests the server
 * recorded.
 */
package com.lanredor.android.ui.opds.auth

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.lanredor.android.R
import com.lanredor.android.ui.opds.OpdsClient
import com.lanredor.android.utils.SecureTokenStore
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.shared.util.http.HttpException
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Sign-in to a catalog whose feed answers 401 with an OPDS Authentication Document until signed in. */
@RunWith(RobolectricTestRunner::class)
class AuthenticationFlowTest {

    /**
     * Started at construction on a loopback port, so base is known when the documents are built.
     */
    private val server = MockWebServer().apply { start(java.net.InetAddress.getByName("127.0.0.1"), 0) }
    /**
     * The trailing slash is trimmed so paths like "$base/auth.json" have a single slash.
     */
    private val base = server.url("/").toString().trimEnd('/')
    /**
     * Matches the id field of every document served, and it is the key the stored credentials and
     * tokens are read back under.
     */
    private val docId = "$base/auth.json"
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * links is a raw JSON fragment that starts with a comma, spliced right after the labels
     * object.
     */
    private fun authDocument(type: String, links: String = "") = """{"id":"$docId","title":"Town Library",
        "authentication":[{"type":"$type","labels":{"login":"Card number","password":"PIN"}$links}]}"""

    /** The feed is served only to [authorization]; everything else gets the 401 with the document. */
    private fun serve(document: String, authorization: String, token: MockResponse? = null) {
        // Branch order matters: the document and the token endpoint are served whatever the
        // header, the feed only with the exact expected Authorization value, and anything else
        // gets the 401.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                request.path == "/auth.json" -> MockResponse().setHeader("Content-Type", "application/opds-authentication+json").setBody(document)
                request.path == "/token" && token != null -> token
                request.getHeader("Authorization") == authorization -> MockResponse()
                    .setHeader("Content-Type", "application/opds+json")
                    .setBody("""{"metadata":{"title":"Loans"},"links":[{"rel":"self","href":"$base/feed","type":"application/opds+json"}],"publications":[]}""")
                else -> MockResponse().setResponseCode(401).setHeader("Content-Type", "application/opds-authentication+json").setBody(document)
            }
        }
    }

    @After
    fun stop() = server.shutdown()

    /**
     * Idles the main looper before each poll, so activities and posted work started by the client
     * show up, then returns the first non-null value. Otherwise it sleeps 20 ms and throws an
     * AssertionError once the timeout passes.
     */
    private fun <T> await(timeoutMs: Long = 10_000, poll: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            poll()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * The deferred yields the feed title on success or the failure itself, so tests can check
     * either outcome.
     */
    private fun loadFeed(): Deferred<Any> = GlobalScope.async(Dispatchers.IO) {
        val result = OpdsClient(app, true, null).get("$base/feed")
        result.getOrNull()?.feed?.metadata?.title ?: result.exceptionOrNull()!!
    }

    /** Waits for the next sign-in screen the controller opens and shows it. */
    private fun nextSignInScreen(): ActivityController<AuthenticationActivity> {
        // nextStartedActivity removes the intent, so each call waits for a newly started screen.
        val intent: Intent = await { shadowOf(app).nextStartedActivity }
        assertEquals(AuthenticationActivity::class.java.name, intent.component!!.className)
        // The screen is built from the started intent, so whatever the client put in its extras
        // reaches it.
        return Robolectric.buildActivity(AuthenticationActivity::class.java, intent).setup().also {
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Fills both fields, clicks the login button, and idles so the submission is handled before
     * returning.
     */
    private fun ActivityController<AuthenticationActivity>.submit(user: String, password: String) {
        get().findViewById<TextView>(R.id.username_input).text = user
        get().findViewById<TextView>(R.id.password_input).text = password
        get().findViewById<TextView>(R.id.btn_login).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun basicSignInAsksAgainOnWrongCredentialsThenStoresThemAndRetries() {
        serve(authDocument("http://opds-spec.org/auth/basic"), okhttp3.Credentials.basic("reader", "secret"))
        val feed = loadFeed()

        val first = nextSignInScreen()
        assertEquals("Town Library", first.get().supportActionBar!!.title)
        assertEquals("Card number", first.get().findViewById<TextInputLayout>(R.id.username_input_layout).hint)
        first.submit("reader", "wrong")
        assertTrue(first.get().isFinishing)

        val retry = nextSignInScreen()
        assertEquals(app.getString(R.string.login_invalid), retry.get().findViewById<TextInputLayout>(R.id.password_input_layout).error)
        // Turning the device rebuilds the screen; the sign-in goes on.
        retry.recreate()
        retry.submit("reader", "secret")

        // getCompleted throws if the deferred is still running, hence the isCompleted check first.
        assertEquals("Loans", await { feed.takeIf { it.isCompleted }?.getCompleted() })
        assertTrue(retry.get().isFinishing)
        val store = SecureTokenStore.getInstance(app)
        assertEquals("reader", store.getUsername(docId))
        assertEquals("secret", store.getPassword(docId))
        // The last /feed request carries the basic header, so the retry used the entered
        // credentials.
        assertEquals(okhttp3.Credentials.basic("reader", "secret"), server.takeRequestWithPath("/feed", last = true).getHeader("Authorization"))
    }

    @Test
    fun closingTheSignInScreenReturnsTheFailureToTheCaller() {
        serve(authDocument("http://opds-spec.org/auth/basic"), okhttp3.Credentials.basic("reader", "secret"))
        val feed = loadFeed()

        // The screen is torn down without a submission, standing for the user closing it.
        nextSignInScreen().pause().stop().destroy()

        val error = await { feed.takeIf { it.isCompleted }?.getCompleted() } as HttpException
        assertEquals(HttpException.Kind.Unauthorized, error.kind)
        // A cancelled sign-in stores nothing under the document id.
        assertNull(SecureTokenStore.getInstance(app).getUsername(docId))
    }

    @Test
    fun oauthPasswordSignInStoresTheTokens() {
        val document = authDocument("http://opds-spec.org/auth/oauth/password", """,
            "links":[{"rel":"authenticate","href":"$base/token","type":"application/json"}]""")
        serve(document, "Bearer t0k", MockResponse().setHeader("Content-Type", "application/json")
            .setBody("""{"access_token":"t0k","token_type":"bearer","refresh_token":"r3f"}"""))
        val feed = loadFeed()

        nextSignInScreen().submit("reader", "secret")

        assertEquals("Loans", await { feed.takeIf { it.isCompleted }?.getCompleted() })
        val store = SecureTokenStore.getInstance(app)
        assertEquals("t0k", store.getAccessToken(docId))
        assertEquals("r3f", store.getRefreshToken(docId))
        val tokenRequest = server.takeRequestWithPath("/token")
        // The token request must use the password grant.
        assertTrue(tokenRequest.body.readUtf8().contains("grant_type=password"))
    }

    @Test
    fun oauthImplicitSignInCompletesOnTheAuthorizeCallback() {
        val document = authDocument("http://opds-spec.org/auth/oauth/implicit", """,
            "links":[{"rel":"authenticate","href":"$base/authorize","type":"text/html"}]""")
        serve(document, "Bearer imp")
        val feed = loadFeed()

        val screen = nextSignInScreen()
        val webView = screen.get().findViewById<android.webkit.WebView>(R.id.web_view)
        assertEquals("$base/authorize", shadowOf(webView).lastLoadedUrl)
        val handled = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "opds://authorize?id=$docId&access_token=imp&token_type=Bearer")
        shadowOf(Looper.getMainLooper()).idle()

        // True means the client took over the callback URL instead of letting the web view load
        // it.
        assertTrue(handled)
        assertEquals("Loans", await { feed.takeIf { it.isCompleted }?.getCompleted() })
        assertTrue(screen.get().isFinishing)
        assertEquals("imp", SecureTokenStore.getInstance(app).getAccessToken(docId))
        // The implicit flow keeps a token but no username.
        assertFalse(SecureTokenStore.getInstance(app).getUsername(docId) != null)
    }

    private fun MockWebServer.takeRequestWithPath(path: String, last: Boolean = false): RecordedRequest {
        // takeRequest with a zero timeout returns null once the queue is empty, so this drains
        // every recorded request and keeps those for path. Drained requests are gone, so a later
        // call sees only newer ones, and first() or last() throws if none match.
        val all = generateSequence { takeRequest(0, java.util.concurrent.TimeUnit.SECONDS) }.filter { it.path == path }.toList()
        return if (last) all.last() else all.first()
    }
}
