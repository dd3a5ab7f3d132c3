/*
 * Exercises the catalogs tab of MainActivity: adding a catalog through the dialog, opening it in
 * OPDSActivity, and editing and deleting it through the row's popup menu. It also covers the
 * dialog's URL checks, which actions each permission allows, and the error shown for an
 * unreachable catalog. The fragment's database and network work runs asynchronously, so tests poll
 * with waitFor while pumping the main looper, and they force list layouts so that rows exist to
 * inspect. Helpers hold the shared steps: openTab waits for the list, row finds a row by title,
 * submit fills and confirms the latest dialog, and menu picks a popup item.
 */
package com.lanredor.android.ui.catalogs

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Catalog
import com.lanredor.android.ui.MainActivity
import com.lanredor.android.ui.opds.OPDSActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class CatalogsFragmentTest {

    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }

    @After
    fun stop() = server.shutdown()

    /**
     * Built when the test instance is created, before any test body runs, so every test works on a
     * freshly set-up MainActivity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * A getter rather than a stored value, so each use asks the database again.
     */
    private val dao get() = CantookDatabase.getDatabase(activity).catalogDao()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20); idle()
        }
    }

    private fun openTab(): CatalogsFragment {
        activity.findViewById<View>(R.id.tab_catalogs).performClick(); idle()
        // The list is in the tab's content, which shows once the catalogs are loaded.
        waitFor("catalogs list") { activity.mCatalogsFragment.view?.findViewById<View>(R.id.recyclerView) != null }
        return activity.mCatalogsFragment
    }

    private val CatalogsFragment.list get() = requireView().findViewById<RecyclerView>(R.id.recyclerView)

    private fun CatalogsFragment.row(name: String): View {
        waitFor("row $name") {
            // Forces a measure and layout pass on a 1080 by 1920 area so the list binds row views
            // that can be searched.
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            (0 until list.childCount).any { list.getChildAt(it).findViewById<android.widget.TextView>(R.id.tv_title).text == name }
        }
        // Finds the row again after the wait, because the condition only reports whether it
        // exists.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(R.id.tv_title).text == name }
    }

    /** Fills the add/edit dialog and presses OK; returns the toast shown. */
    private fun submit(title: String, url: String): String? {
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getCustomView().findViewById<EditText>(R.id.edt_title).setText(title)
        dialog.getCustomView().findViewById<EditText>(R.id.edt_url).setText(url)
        // OK runs the dialog's validation. The latest toast reports a refusal, or repeats whatever
        // was shown before if no new toast appeared.
        dialog.getActionButton(WhichButton.POSITIVE).performClick(); idle()
        return ShadowToast.getTextOfLatestToast()
    }

    private fun menu(row: View, item: Int) {
        row.findViewById<View>(R.id.iv_more).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's listener directly with the chosen item, as a tap on that entry would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item)); idle()
    }

    @Test
    fun addOpenEditAndDeleteACatalog() {
        server.enqueue(MockResponse().setHeader("Content-Type", "application/atom+xml;profile=opds-catalog;kind=navigation")
            .setBody("""<feed xmlns="http://www.w3.org/2005/Atom"><id>root</id><title>Root</title></feed>"""))
        val fragment = openTab()
        val url = "127.0.0.1:${server.port}/opds/root.xml"

        fragment.showCatalogDialog(true, null)
        submit("My Library", url)
        fun saved() = runBlocking { dao.findByHref("http://$url") }
        waitFor("saved catalog") { saved() != null }

        // Opening a saved catalog should start OPDSActivity with its href in the url extra.
        fragment.row("My Library").performClick()
        waitFor("opened catalog") { shadowOf(activity).peekNextStartedActivity() != null }
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(OPDSActivity::class.java.name, opened.component!!.className)
        assertEquals("http://$url", opened.getStringExtra("url"))
        // The Atom navigation feed served above is what should classify the catalog as OPDS1.
        assertEquals(Catalog.Type.OPDS1, saved()!!.catalogType)

        menu(fragment.row("My Library"), R.id.menu_edit)
        // Resubmitting the same href with a new title should rename the stored row in place.
        submit("Town Library", "http://$url")
        waitFor("renamed catalog") { saved()?.name == "Town Library" }

        menu(fragment.row("Town Library"), R.id.menu_delete)
        waitFor("deleted catalog") { saved() == null }
        assertEquals(activity.getString(R.string.delete_successfully), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refusesBadUrlsAndOffersActionsByPermissionAndReportsAnUnreachableCatalog() {
        val fragment = openTab()
        fragment.showCatalogDialog(true, null)
        assertEquals(activity.getString(R.string.url_cannot_be_empty), submit("Library", ""))
        // A URL containing a space is refused with a different message than an empty one.
        assertEquals(activity.getString(R.string.url_valid_failed), submit("Library", "http://not a url"))
        // Both refusals keep the dialog open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        val closed = "http://127.0.0.1:${server.port}/gone.xml"
        // The server goes down so that the Deletable catalog's href points nowhere.
        server.shutdown()
        runBlocking {
            dao.insert(Catalog(name = "Read only", href = "http://127.0.0.1:1/r.xml", type = "", permissions = Catalog.Permissions.READ))
            dao.insert(Catalog(name = "Deletable", href = closed, type = "", permissions = Catalog.Permissions.DELETE))
        }
        // READ permission hides the more button entirely.
        assertEquals(View.GONE, fragment.row("Read only").findViewById<View>(R.id.iv_more).visibility)
        val deletable = fragment.row("Deletable")
        deletable.findViewById<View>(R.id.iv_more).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu().menu
        // DELETE permission offers delete but hides edit.
        assertEquals(false to true, popup.findItem(R.id.menu_edit).isVisible to popup.findItem(R.id.menu_delete).isVisible)

        deletable.performClick()
        // Tapping an unreachable catalog should end with the url_open_error toast formatted with
        // 500.
        waitFor("error toast") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.url_open_error, 500) }
        // Passes when no activity was started or when the started one is not OPDSActivity.
        assertEquals(null, shadowOf(activity).nextStartedActivity?.component?.className?.takeIf { it == OPDSActivity::class.java.name })
    }
}
