/*
 * Walks the app from its launcher activity through the onboarding steps to MainActivity, and signs
 * in to the account configured in config.json. passOnboarding builds each activity from the intent
 * the previous one started, presses Skip or the primary button on each fragment, and records the
 * step names, with a hook for the login step. The sign-in test serves an authentication document
 * and a shelf guarded by basic auth on port 8088. It submits a wrong and then a right password
 * through AuthenticationActivity, and checks the stored credentials and the account button on the
 * catalogs tab.
 */
package com.lanredor.android.ui.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import com.lanredor.android.R
import com.lanredor.android.TestBooks
import com.lanredor.android.ui.MainActivity
import com.lanredor.android.ui.opds.auth.AuthenticationActivity
import com.lanredor.android.utils.SecureTokenStore
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.time.Duration

/** From the launcher through the onboarding steps that config.json configures to the main screen. */
@RunWith(RobolectricTestRunner::class)
class OnboardingFlowTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * idleFor advances the main looper's clock by the given seconds, running tasks posted with
     * delays inside that window.
     */
    private fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Starts the launcher, passes the splash and every onboarding step (Skip where shown, else the primary button,
     *  [atLogin] on the login step); returns the steps seen, the onboarding and the screen it starts at the end. */
    private fun passOnboarding(atLogin: ((Fragment) -> Unit)? = null): Triple<List<String>, OnboardingActivity, Intent> {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher class is read from the manifest's launch intent, so the test follows
        // whatever activity the app declares.
        val splash = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup().get()
        // Three seconds of looper time let the splash run its delayed work before the test waits
        // for the activity it starts.
        idle(3)
        TestBooks.idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val onboardingIntent = shadowOf(splash).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, onboardingIntent.component!!.className)

        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, onboardingIntent).setup().visible().get()
        idle()
        val steps = mutableListOf<String>()
        var next: Intent? = null
        // The cap of ten steps stops an onboarding that never starts another screen from looping
        // forever.
        while (next == null && steps.size < 10) {
            // The last fragment added is taken as the current step.
            val fragment = onboarding.supportFragmentManager.fragments.last()
            steps += fragment.javaClass.simpleName
            val skip = fragment.requireView().findViewById<View>(R.id.btn_secondary)
            // When a hook is given, the login step is left to it instead of being skipped.
            if (fragment is LoginFragment && atLogin != null) atLogin(fragment)
            else (if (skip.visibility == View.VISIBLE) skip else fragment.requireView().findViewById(R.id.btn_primary)).performClick()
            idle()
            // The loop ends once onboarding starts another activity.
            next = shadowOf(onboarding).nextStartedActivity
        }
        // next!! fails here if ten steps passed without one.
        return Triple(steps, onboarding, next!!)
    }

    @Test
    fun launcherGoesThroughEveryOnboardingStepToTheMainTabs() {
        val (steps, onboarding, next) = passOnboarding()
        assertEquals(listOf("IntroductionFragment", "AgreementsFragment", "LoginFragment", "AddCatalogFragment", "AddPublicationsFragment"), steps)
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // Onboarding finishes itself after starting the main screen.
        assertTrue(onboarding.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
        idle()
        val tabs = main.findViewById<BottomNavigationView>(R.id.navigationView).menu
        // The tabs must appear in this exact order.
        assertEquals(listOf(R.id.tab_home, R.id.tab_bookshelf, R.id.tab_catalogs, R.id.tab_drawer), (0 until tabs.size()).map { tabs.getItem(it).itemId })
    }

    /** config.json's account: its authentication document and a shelf that only reader/secret may read, on 127.0.0.1:8088. */
    private val docId = "http://127.0.0.1:8088/opds/auth.json"
    private val document = """{"id":"$docId","title":"Local library","authentication":[{"type":"http://opds-spec.org/auth/basic"}],
        "links":[{"rel":"http://opds-spec.org/shelf","href":"http://127.0.0.1:8088/opds/shelf.json","type":"application/opds+json"}]}"""
    private val account = object : Dispatcher() {
        // Branch order matters: the document is served first, other paths get 404, and only then
        // is the shelf's Authorization header checked.
        override fun dispatch(request: RecordedRequest): MockResponse = when {
            request.path == "/opds/auth.json" -> MockResponse().setHeader("Content-Type", "application/opds-authentication+json").setBody(document)
            request.path != "/opds/shelf.json" -> MockResponse().setResponseCode(404)
            // okhttp3.Credentials.basic builds the same Basic header value that the correct
            // credentials produce.
            request.getHeader("Authorization") == okhttp3.Credentials.basic("reader", "secret") -> MockResponse()
                .setHeader("Content-Type", "application/opds+json").setBody("""{"metadata":{"title":"Loans"},"publications":[]}""")
            else -> MockResponse().setResponseCode(401).setHeader("Content-Type", "application/opds-authentication+json").setBody(document)
        }
    }

    /** The next sign-in form the app opens. */
    private fun nextForm(): AuthenticationActivity {
        // The form is started from the application context, so the application's shadow holds its
        // intent.
        TestBooks.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(AuthenticationActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    private fun AuthenticationActivity.submit(password: String) {
        // The username is always reader; only the password varies.
        findViewById<TextView>(R.id.username_input).text = "reader"
        findViewById<TextView>(R.id.password_input).text = password
        findViewById<View>(R.id.btn_login).performClick()
        idle()
    }

    @Test
    fun signInStepSignsInToTheConfiguredAccountThatTheCatalogsTabShows() {
        val server = MockWebServer().apply { dispatcher = account; start(InetAddress.getByName("127.0.0.1"), 8088) }
        try {
            val (steps, _, next) = passOnboarding { login ->
                login.requireView().findViewById<View>(R.id.btn_primary).performClick()
                // A wrong password gets 401 from the shelf, and the app opens a fresh form.
                nextForm().submit("wrong")
                val retry = nextForm()
                // The retry form carries the login_invalid error on its password field.
                assertEquals(app.getString(R.string.login_invalid), retry.findViewById<TextInputLayout>(R.id.password_input_layout).error)
                retry.submit("secret")
                // The login step leaves once sign-in succeeds.
                TestBooks.idleUntil { login.isRemoving || !login.isAdded }
                // Both the username and the password are stored under the document id.
                assertEquals("reader" to "secret", SecureTokenStore.getInstance(app).run { getUsername(docId) to getPassword(docId) })
            }
            // Signing in does not change the sequence of steps.
            assertEquals(listOf("IntroductionFragment", "AgreementsFragment", "LoginFragment", "AddCatalogFragment", "AddPublicationsFragment"), steps)

            val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
            main.findViewById<View>(R.id.tab_catalogs).performClick(); idle()
            var account: TextView? = null
            TestBooks.idleUntil {
                // The list is in the tab's content, which shows once loaded.
                val list = main.mCatalogsFragment.requireView().findViewById<RecyclerView>(R.id.recyclerView) ?: return@idleUntil false
                // Forces a layout so that the list binds its rows.
                list.measure(0, 0); list.layout(0, 0, 1080, 1920)
                // The configured catalog, with the button of its account once the authentication document is fetched.
                account = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull {
                    it.findViewById<TextView>(R.id.tv_title).text == "Local library"
                }?.findViewById<TextView>(R.id.btn_two)?.takeIf { it.visibility == View.VISIBLE }
                account != null
            }
            // The account button should show the account string.
            assertEquals(main.getString(R.string.account), account!!.text.toString())
        } finally {
            server.shutdown()
        }
    }
}
