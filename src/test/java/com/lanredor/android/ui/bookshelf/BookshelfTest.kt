/*
 * Tests the main screen's bookshelf under Robolectric, on a real CantookDatabase. Books are added
 * through the DAOs or TestBooks, the shelf is opened, and then rows, sheets, dialogs, toasts,
 * files and stored rows are checked. Much of the work runs off the main thread, so most checks go
 * through waitFor. waitFor polls with a wall-clock limit and idles the main looper between tries.
 * rows switches pager pages and lays out a list so its rows can be read, and sheetOn opens the
 * book sheet for one shelf row. Some tests also use MockWebServer for loan returns and for
 * swapping a streamed audiobook for its package.
 */
package com.lanredor.android.ui.bookshelf

import com.lanredor.android.TestBooks
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.Chip
import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MContributor
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.MPublicationContributor
import com.lanredor.android.data.database.bean.MPublicationSubject
import com.lanredor.android.data.database.bean.MSubject
import com.lanredor.android.ui.BookListActivity
import com.lanredor.android.pager.TabPagerAdapter
import com.lanredor.android.ui.MainActivity
import com.lanredor.android.ui.common.ProgressBottomSheet
import com.lanredor.android.ui.SearchActivity
import com.lanredor.android.ui.dispatcher.R2DispatcherActivity
import com.lanredor.android.utils.AppPreferences
import androidx.appcompat.widget.Toolbar
import com.lanredor.android.data.database.bean.MCollection
import java.util.Date
import com.lanredor.android.widgets.BookInfoBottomSheetDialogFragment
import java.io.File
import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.lcp.LcpException
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.util.mediatype.MediaType
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BookshelfTest {

    /**
     * A getter, so each use reads the current application.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Looked up through getDatabase on each access rather than cached in a field.
     */
    private val db get() = CantookDatabase.getDatabase(context)

    // The database is a process-wide singleton that work left over from an earlier test can reopen: each test
    // starts and ends without one.
    /** A library book as the import leaves it: its file, its cover and its author row. */
    private fun book(title: String, author: String, type: MediaType = MediaType.EPUB, expires: Date? = null): MPublication = runBlocking(Dispatchers.IO) {
        // The book file holds only its title as text. Its extension comes from the media type, so
        // type decides what kind of book the shelf sees.
        val file = File(context.filesDir, "$title.${type.fileExtension}").apply { writeText(title) }
        val cover = File(context.filesDir, "$title.png").apply { writeText("png") }
        // MPublication is built without an id. The insert returns the new row id as a Long, and it
        // is narrowed to Int for the join rows below.
        val id = db.publicationDao().insertPublication(
            MPublication(identifier = "urn:$title", title = title, href = file.path, cover = cover.path, type = type.toString(), expires = expires)
        ).toInt()
        // The returned id is used for the author link. role "aut" marks the contributor as the
        // author.
        val authorId = db.contributorDao().insertOrIgnore(MContributor(name = author, name_sort = author))
        db.publicationContributorDao().insert(MPublicationContributor(publication_id = id, contributor_id = authorId.toInt(), role = "aut"))
        // Reads the row back so the caller gets it as stored, with its id. The !! throws if the
        // insert did not land.
        db.publicationDao().getById(id)!!
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 10 s of real time. Each pass idles the main looper and sleeps 20 ms so that
     * IO-dispatcher work can finish and post its results. One final idle and check decide the
     * test, which fails with "timed out".
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        idle()
        assertTrue("timed out", done())
    }

    /** The main screen started with [intent], on its bookshelf tab once [beforeShelf] has run. */
    private fun shelf(intent: Intent = MainActivity.createIntent(context), beforeShelf: () -> Unit = {}): Pair<MainActivity, ViewPager> {
        // Stored before the activity is built, so the screen already sees it when it is created.
        AppPreferences.getInstance(context).putBoolean("import_book_from_assets_two", true)
        // visible() attaches the window. Checks such as isShown on sheet buttons only pass on an
        // attached view.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().visible().get()
        // Runs after the activity is created but before the bookshelf tab is chosen, so anything
        // it stores is in place before the shelf first lists the books.
        beforeShelf()
        activity.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.tab_bookshelf
        idle()
        return activity to activity.findViewById(R.id.viewpager)
    }

    /** The texts of [id] in the rows the [page]'s list shows. */
    private fun rows(pager: ViewPager, page: Int, id: Int): List<String> {
        // Switching page and idling gives the page's fragment its view before the list is read.
        pager.currentItem = page
        idle()
        val fragment = (pager.adapter as TabPagerAdapter).getItem(page)
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Exact 720 by 4000 px measuring and layout make the RecyclerView bind the rows that fit.
        // Only those rows are returned, and rows past 4000 px are not.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 4000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    private fun MaterialDialog.click(button: Int) = findViewById<View>(button).performClick()

    @Test
    fun publicationsAndAuthorsPagesListTheBooksAndTheSheetDeletesOne() {
        val dune = book("Dune", "Frank Herbert")
        book("Emma", "Jane Austen", MediaType.PDF)
        val (activity, pager) = shelf()
        // The titles must come back in this order, Dune before Emma.
        waitFor { rows(pager, 0, R.id.tv_title) == listOf("Dune", "Emma") }
        waitFor { rows(pager, 1, R.id.title) == listOf("Frank Herbert", "Jane Austen") }
        // Each author row counts one book.
        assertEquals(listOf("1", "1"), rows(pager, 1, R.id.tv_numberofitems))

        // Long press on Dune: the book sheet; its delete asks first, then removes rows, file and cover.
        pager.currentItem = 0
        idle()
        val list = (pager.adapter as TabPagerAdapter).getItem(0).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // A long press on the first row, Dune, opens the book sheet under the tag "Dialog".
        list.getChildAt(0).performLongClick()
        idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("Dialog") as BookInfoBottomSheetDialogFragment
        assertEquals("Dune", sheet.requireView().findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(sheet.requireView().findViewById<TextView>(R.id.btn_primary).run { isShown && text == context.getString(R.string.read) })
        sheet.requireView().findViewById<View>(R.id.btn_delete).performClick()
        idle()
        val confirm = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(context.getString(R.string.delete_book), confirm.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message).text.toString())
        confirm.click(com.afollestad.materialdialogs.R.id.md_button_positive)
        // Deleting runs in the background, so the test waits for the list to drop Dune before
        // checking the toast and the files.
        waitFor { rows(pager, 0, R.id.tv_title) == listOf("Emma") }
        assertEquals(context.getString(R.string.delete_successfully), ShadowToast.getTextOfLatestToast())
        assertFalse(File(dune.href!!).exists())
        assertFalse(File(dune.cover!!).exists())
        // first() takes the flow's current list of all books, sorted by title.
        assertEquals(listOf("Emma"), runBlocking(Dispatchers.IO) { db.publicationDao().getAllSortedByTitle().first().map { it.title } })
        // With its only book gone, the author also leaves the authors page.
        waitFor { rows(pager, 1, R.id.title) == listOf("Jane Austen") }
    }

    @Test
    fun collectionsPageAddsAndRenamesACollectionAndRefusesAnEmptyName() {
        val (activity, pager) = shelf()
        // Called only to switch to page 3 and lay it out. Its result is not used.
        rows(pager, 3, R.id.title)
        val page = (pager.adapter as TabPagerAdapter).getItem(3)
        page.requireView().findViewById<View>(R.id.my_fab).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        val name = dialog.findViewById<EditText>(R.id.edt_title)
        // A name of spaces only counts as empty. It is refused with a toast and the dialog stays
        // open, as the next two asserts show.
        name.setText("   ")
        dialog.click(com.afollestad.materialdialogs.R.id.md_button_positive)
        idle()
        assertEquals(context.getString(R.string.name_cannot_be_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        name.setText("Reading group")
        dialog.click(com.afollestad.materialdialogs.R.id.md_button_positive)
        // The last toast stays the latest until a new one appears, so the test waits for it to
        // change before reading it.
        waitFor { ShadowToast.getTextOfLatestToast() != context.getString(R.string.name_cannot_be_empty) }
        assertEquals(context.getString(R.string.add_successfully), ShadowToast.getTextOfLatestToast())
        waitFor { "Reading group" in rows(pager, 3, R.id.title) }

        // A long press renames it.
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The row's position in the texts from rows is also its child index in the list, since
        // both come from the same layout.
        list.getChildAt(rows(pager, 3, R.id.title).indexOf("Reading group")).performLongClick()
        idle()
        val rename = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("Reading group", rename.findViewById<EditText>(R.id.edt_title).text.toString())
        rename.findViewById<EditText>(R.id.edt_title).setText("Book club")
        rename.click(com.afollestad.materialdialogs.R.id.md_button_positive)
        waitFor { ShadowToast.getTextOfLatestToast() != context.getString(R.string.add_successfully) }
        assertEquals(context.getString(R.string.update_successfully), ShadowToast.getTextOfLatestToast())
        // Waits until the new name appears and the old one is gone, so a rename that added a
        // second collection would fail here.
        waitFor { rows(pager, 3, R.id.title).let { "Book club" in it && "Reading group" !in it } }
        activity.finish()
    }

    /**
     * Opens the book sheet for one row of the publications page by long-pressing it. The sheet is
     * found by its "Dialog" tag.
     */
    private fun sheetOn(activity: MainActivity, pager: ViewPager, row: Int): BookInfoBottomSheetDialogFragment {
        pager.currentItem = 0
        idle()
        (pager.adapter as TabPagerAdapter).getItem(0).requireView().findViewById<RecyclerView>(R.id.recyclerView).getChildAt(row).performLongClick()
        idle()
        return activity.supportFragmentManager.findFragmentByTag("Dialog") as BookInfoBottomSheetDialogFragment
    }

    @Test
    fun bookSheetShowsLoanButtonsOnlyForLoansAndSavesCollectionsAndTheFinishedMark() {
        // An expiry 86,400,000 ms (one day) ahead makes Dune a loan. Emma has no expiry.
        val dune = book("Dune", "Frank Herbert", expires = Date(System.currentTimeMillis() + 86_400_000))
        val emma = book("Emma", "Jane Austen")
        runBlocking(Dispatchers.IO) { db.collectionDao().insert(MCollection(name = "Favourites")) }
        val (activity, pager) = shelf()
        waitFor { rows(pager, 0, R.id.tv_title) == listOf("Dune", "Emma") }

        // Rows are in title order, so row 1 is Emma. Without an expiry, the return and extend rows
        // are hidden.
        var sheet = sheetOn(activity, pager, 1)
        assertEquals(View.GONE, sheet.requireView().findViewById<View>(R.id.ll_return).visibility)
        assertEquals(View.GONE, sheet.requireView().findViewById<View>(R.id.ll_extend).visibility)
        // The sheet is dismissed and the looper idled, so the next lookup by tag finds the new
        // sheet and not this one.
        sheet.dismiss()
        idle()

        sheet = sheetOn(activity, pager, 0)
        assertEquals(View.VISIBLE, sheet.requireView().findViewById<View>(R.id.ll_return).visibility)
        assertEquals(View.VISIBLE, sheet.requireView().findViewById<View>(R.id.ll_extend).visibility)
        sheet.requireView().findViewById<View>(R.id.ll_visibility).performClick()
        // The finished flag is saved in the background, so the stored row is polled.
        waitFor { runBlocking(Dispatchers.IO) { db.publicationDao().getById(dune.id)!!.finished } }
        sheet.requireView().findViewById<View>(R.id.btn_edit_collections).performClick()
        idle()
        val choice = ShadowDialog.getLatestDialog() as MaterialDialog
        val items = choice.findViewById<RecyclerView>(com.afollestad.materialdialogs.R.id.md_recyclerview_content)
        items.measure(0, 0); items.layout(0, 0, 720, 400)
        // Favourites is the only collection, so the first list item checks it before the positive
        // button saves.
        items.getChildAt(0).performClick()
        choice.click(com.afollestad.materialdialogs.R.id.md_button_positive)
        waitFor { runBlocking(Dispatchers.IO) { db.publicationCollectionDao().observeCollectionsOfPublication(dune.id).first().map { it.name } } == listOf("Favourites") }
        assertEquals(context.getString(R.string.edit_collections_successfully), ShadowToast.getTextOfLatestToast())
        // Only the book whose sheet was used gains the collection.
        assertTrue(runBlocking(Dispatchers.IO) { db.publicationCollectionDao().observeCollectionsOfPublication(emma.id).first() }.isEmpty())
    }

    @Test
    fun bookshelfSearchFindsLocalBooksByTitle() {
        book("Dune", "Frank Herbert")
        book("Emma", "Jane Austen")
        val (activity, pager) = shelf()
        pager.currentItem = 0
        idle()
        // Opens the search from the shelf toolbar's menu item, as a tap would.
        activity.supportFragmentManager.fragments.first { it is BookshelfMainFragment }.requireView()
            .findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_search, 0)
        val started: Intent = shadowOf(activity).nextStartedActivity
        // -1 is returned only if the extra is missing, so the search must be started as a text
        // search.
        assertEquals(SearchActivity.TYPE_TEXT_SEARCH, started.getIntExtra(SearchActivity.ACTION_TYPE_KEY, -1))
        val search = Robolectric.buildActivity(SearchActivity::class.java, started).setup().visible().get()
        val edit = search.findViewById<EditText>(R.id.edt_search)
        // "uN" matches Dune and not Emma, so the search ignores case and matches inside a title.
        edit.setText("uN")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        val list = search.supportFragmentManager.findFragmentById(R.id.container)!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Results arrive asynchronously, so each poll measures and lays out the list again before
        // reading its rows.
        waitFor {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 720, 4000)
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() } == listOf("Dune")
        }
    }

    @Test
    fun authorAndCategoryRowsOpenTheirBookLists() {
        val dune = book("Dune", "Frank Herbert")
        book("Emma", "Jane Austen")
        runBlocking(Dispatchers.IO) {
            val subjectId = db.subjectDao().insertSubjectWithId(MSubject(name = "Science fiction")).toInt()
            db.publicationSubjectDao().insertAssociations(listOf(MPublicationSubject(publication_id = dune.id, subject_id = subjectId)))
        }
        val (activity, pager) = shelf()
        // Page 1 lists authors and page 2 lists categories. Each pair gives the page and the row
        // to open.
        for ((page, name) in listOf(1 to "Frank Herbert", 2 to "Science fiction")) {
            waitFor { name in rows(pager, page, R.id.title) }
            val list = (pager.adapter as TabPagerAdapter).getItem(page).requireView().findViewById<RecyclerView>(R.id.recyclerView)
            // Picks the row by its text, since other authors or categories may sit before it.
            val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.title).text == name }
            row.performClick()
            // Builds the activity the row click asked for. Its title must be the author or
            // category name, and it must list only Dune.
            val books = Robolectric.buildActivity(BookListActivity::class.java, shadowOf(activity).nextStartedActivity).setup().visible().get()
            assertEquals(name, books.title)
            val shown = books.findViewById<RecyclerView>(R.id.recyclerView)
            waitFor {
                shown.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
                shown.layout(0, 0, 720, 4000)
                (0 until shown.childCount).map { shown.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() } == listOf("Dune")
            }
        }
    }

    @Test
    fun theFilterPopupsStatusChipHidesBooksBeingRead() {
        book("Dune", "Frank Herbert")
        val emma = book("Emma", "Jane Austen")
        runBlocking(Dispatchers.IO) {
            // A total progression of 0.5 marks Emma as a book being read.
            db.publicationDao().setCurrentLocation(emma.id, Locator("ch1.xhtml", "application/xhtml+xml", locations = Locator.Locations(totalProgression = 0.5)))
        }
        val (activity, pager) = shelf()
        waitFor { rows(pager, 0, R.id.tv_title) == listOf("Dune", "Emma") }
        activity.supportFragmentManager.fragments.first { it is BookshelfMainFragment }.requireView()
            .findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_filter, 0)
        // The filter menu item opens a popup window, and the reading chip inside it is clicked.
        shadowOf(context).latestPopupWindow.contentView.findViewById<Chip>(R.id.chip_reading).performClick()
        waitFor { rows(pager, 0, R.id.tv_title) == listOf("Dune") }
        // The choice is stored under "status_reading", and the default true is returned only if
        // nothing was saved.
        assertFalse(AppPreferences.getInstance(context).getBoolean("status_reading", true))
    }

    @Test
    fun loansReturnThroughTheirLoanLinkOrShowTheLicenceRefusal() {
        val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
        // One empty response is queued for the return request that the audiobook loan sends.
        server.enqueue(MockResponse())
        val due = Date(System.currentTimeMillis() + 86_400_000)
        val manifest = File(context.filesDir, "loan.json").apply {
            // The manifest's "return" link points at the mock server, so returning this loan posts
            // there.
            writeText("""{"metadata":{"@type":"http://schema.org/Audiobook","title":"A Loan"},"links":[{"rel":"return","href":"${server.url("/loans/1")}"}],
                "readingOrder":[{"href":"t1.mp3","type":"audio/mpeg","duration":600}]}""")
        }
        // A licence placed at META-INF/license.lcpl in the EPUB makes the second book an LCP loan.
        val lcpl = """{"id":"lic-1","issued":"2020-01-01T00:00:00Z","provider":"http://127.0.0.1/provider","encryption":{"profile":"http://readium.org/lcp/basic-profile"}}"""
        // Titles starting with A and B fix the row order: row 0 is the audiobook loan and row 1 is
        // the LCP loan.
        TestBooks.add(manifest, MediaType.READIUM_AUDIOBOOK_MANIFEST.toString(), "A Loan", due)
        TestBooks.add(TestBooks(context.filesDir).epub("locked.epub", "META-INF/license.lcpl" to lcpl), MediaType.EPUB.toString(), "B Locked", due)
        val (activity, pager) = shelf()
        waitFor { rows(pager, 0, R.id.tv_title) == listOf("A Loan", "B Locked") }
        // The expected text is taken from LcpException.Unavailable, the refusal the licence
        // service gives here.
        val refusal = LcpException.Unavailable().message

        // The LCP loan: renewing and returning go to the licence service, which refuses; the book stays.
        sheetOn(activity, pager, 1).requireView().findViewById<View>(R.id.ll_extend).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == refusal }
        sheetOn(activity, pager, 1).requireView().findViewById<View>(R.id.ll_return).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).click(com.afollestad.materialdialogs.R.id.md_button_positive)
        // A failed return shows book_return_failed, then ": ", then the refusal message, and the
        // book stays on the shelf.
        waitFor { ShadowToast.getTextOfLatestToast() == context.getString(R.string.book_return_failed) + ": " + refusal }

        // The audiobook loan posts to its return link, then leaves the library.
        sheetOn(activity, pager, 0).requireView().findViewById<View>(R.id.ll_return).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).click(com.afollestad.materialdialogs.R.id.md_button_positive)
        // The returned loan leaves the shelf, and only the LCP book remains.
        waitFor { rows(pager, 0, R.id.tv_title) == listOf("B Locked") }
        val request = server.takeRequest()
        // The return must be a POST to the loan's return link.
        assertEquals("POST /loans/1", "${request.method} ${request.path}")
        server.shutdown()
    }

    @Test
    fun theSheetDownloadsAStreamedAudiobooksPackageAndOffloadsItAgainKeepingThePlace() {
        // Opened first, as in the other tests, so that the last test's leftover work can't reopen its own database.
        val dao = db.publicationDao()
        val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
        val tracks = TestBooks(context.cacheDir)
        // Packs the manifest and both tracks into one zip. The track files are read from the same
        // cache folder the manifest was written to.
        val packaged = tracks.zip("book.audiobook", listOf("manifest.json", "t1.mp3", "t2.mp3").map { name ->
            name to (if (name.endsWith(".json")) tracks.audiobook() else File(context.cacheDir, name)).readBytes()
        })
        // The first package link is gone (404), so the swap goes on to the second.
        server.enqueue(MockResponse().setResponseCode(404))
        // The package is served with the content type the manifest's alternate links declare.
        server.enqueue(MockResponse().setHeader("Content-Type", "application/audiobook+zip").setBody(Buffer().write(packaged.readBytes())))
        // The streamed audiobook's manifest links its package; it is opened with the app (a VIEW intent), which imports it.
        val streamed = TestBooks(context.filesDir).audiobook("stream.json", base = server.url("/").toString(),
            links = """[{"rel":"alternate","href":"${server.url("/gone.audiobook")}","type":"application/audiobook+zip"},
                {"rel":"alternate","href":"${server.url("/book.audiobook")}","type":"application/audiobook+zip"}]""")
        val manifest = streamed.readText()
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(streamed), "application/audiobook+json")
        var id = 0
        // The dispatcher activity handles the VIEW intent. The activity it starts next is used as
        // the main screen's intent, so the import runs as it would when a file is opened with the
        // app.
        val (activity, pager) = shelf(shadowOf(Robolectric.buildActivity(R2DispatcherActivity::class.java, view).create().get()).nextStartedActivity) {
            val imported = { runBlocking(Dispatchers.IO) { dao.getAllSortedByTitle().first() } }
            waitFor { imported().isNotEmpty() }
            // single() also checks that exactly one book was imported.
            id = imported().single().id
            // Listened up to 60% before the bookshelf lists it: the swap saves the whole row the sheet was given.
            runBlocking(Dispatchers.IO) { dao.setCurrentLocation(id, Locator("t2.mp3", "audio/mpeg", locations = Locator.Locations(totalProgression = 0.6))) }
        }
        val stored = { runBlocking(Dispatchers.IO) { dao.getById(id)!! } }
        // The shelf must list the imported book under the manifest's title.
        waitFor { rows(pager, 0, R.id.tv_title) == listOf("Two Tracks") }

        var sheet = sheetOn(activity, pager, 0).requireView()
        // A streamed book offers download in its sheet.
        assertEquals(context.getString(R.string.download), sheet.findViewById<TextView>(R.id.btn_swapVersionTitle).text)
        sheet.findViewById<View>(R.id.btn_swapVersion).performClick()
        // The stored media type changes from the manifest to the packaged audiobook once the
        // download is saved.
        waitFor { stored().mediaType == MediaType.READIUM_AUDIOBOOK }
        val downloaded = File(stored().href!!)
        assertTrue(downloaded.isFile)
        // The 404 link is tried first and the package link second, in this order.
        assertEquals(listOf("/gone.audiobook", "/book.audiobook"), listOf(server.takeRequest().path, server.takeRequest().path))
        // The streamed manifest stays as the alternate to go back to.
        assertTrue(stored().isOffloadable)

        sheet = sheetOn(activity, pager, 0).requireView()
        // The downloaded book now offers offload in its sheet.
        assertEquals(context.getString(R.string.offload), sheet.findViewById<TextView>(R.id.btn_swapVersionTitle).text)
        sheet.findViewById<View>(R.id.btn_swapVersion).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == context.getString(R.string.offloaded_successfully) }
        assertEquals(MediaType.READIUM_AUDIOBOOK_MANIFEST, stored().mediaType)
        // After offloading, the stored file holds the streamed manifest text unchanged. The
        // downloaded package is removed.
        assertEquals(manifest, File(stored().href!!).readText())
        assertFalse(downloaded.exists())
        // The place saved before the download (0.6) survives both swaps.
        assertEquals(0.6f, runBlocking(Dispatchers.IO) { stored().getProgression(context) })
        server.shutdown()
    }

    @Test
    fun theDownloadProgressSheetIsShownAgainAfterARotation() {
        // The database is opened before the activity, as in the other tests.
        db.publicationDao()
        AppPreferences.getInstance(context).putBoolean("import_book_from_assets_two", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // As the book sheet's download shows it.
        ProgressBottomSheet("swap-publication-version", "Downloading", {}).show(main.get())
        idle()
        // recreate tears the activity down and restores it from its saved state, as a rotation
        // does.
        main.recreate()
        idle()
        // The restored sheet is found by its "ProgressBottomSheet" tag and must still show its
        // message.
        val restored = main.get().supportFragmentManager.findFragmentByTag("ProgressBottomSheet") as ProgressBottomSheet
        assertEquals("Downloading", restored.requireView().findViewById<TextView>(R.id.message).text)
    }
}
