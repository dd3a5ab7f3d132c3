package com.lanredor.android.ui

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.lanredor.android.R
import com.lanredor.android.TestBooks
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.ui.dispatcher.R2DispatcherActivity
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import com.lanredor.android.utils.AppPreferences
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LibraryImportTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use calls getDatabase again rather than holding one instance through the
     * test.
     */
    private val db get() = CantookDatabase.getDatabase(context)

    // The database is a process-wide singleton that work left over from an earlier test can reopen: each test
    // starts and ends without one.
    /** An EPUB titled [title], with its own identifier, a subject and a cover. */
    private fun epub(name: String, title: String): File {
        // A 3×4 RGB image written as PNG with ImageIO, so the cover is real image data that can be
        // decoded into a bitmap.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(3, 4, BufferedImage.TYPE_INT_RGB), "png", it) }
        // The title fills both dc:identifier and dc:title, so different titles give different
        // identifiers while the same title repeats one.
        val opf = """<?xml version="1.0" encoding="UTF-8"?>
            <package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="uid">
              <metadata xmlns:dc="http://purl.org/dc/elements/1.1/">
                <dc:identifier id="uid">urn:$title</dc:identifier>
                <dc:title>$title</dc:title>
                <dc:creator>Ada Writer</dc:creator>
                <dc:subject>Sea stories</dc:subject>
                <dc:language>en</dc:language>
              </metadata>
              <manifest>
                <item id="c1" href="ch1.xhtml" media-type="application/xhtml+xml"/>
                <item id="cover" href="cover.png" media-type="image/png" properties="cover-image"/>
              </manifest>
              <spine><itemref idref="c1"/></spine>
            </package>"""
        // mimetype is the first entry, as the EPUB container format expects. The container points
        // at OEBPS/content.opf, and the manifest hrefs are relative to that folder.
        val entries = listOf(
            "mimetype" to "application/epub+zip".toByteArray(),
            "META-INF/container.xml" to """<container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container">
                <rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles>
                </container>""".toByteArray(),
            "OEBPS/content.opf" to opf.toByteArray(),
            "OEBPS/ch1.xhtml" to "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Hello</p></body></html>".toByteArray(),
            "OEBPS/cover.png" to png.toByteArray()
        )
        // Created in the TemporaryFolder, which JUnit deletes after the test.
        return tmp.newFile(name).also { file ->
            ZipOutputStream(file.outputStream()).use { zip ->
                entries.forEach { (path, bytes) -> zip.putNextEntry(ZipEntry(path)); zip.write(bytes); zip.closeEntry() }
            }
        }
    }

    /**
     * Reads the first emission of all publications and keeps exact title matches, so the size
     * checks can count duplicates.
     */
    private fun books(title: String): List<MPublication> =
        runBlocking(Dispatchers.IO) { db.publicationDao().getAllSortedByTitle().first() }.filter { it.title == title }

    /** Idles the main looper until [done] holds (the import hops between IO and the main thread). */
    private fun waitFor(done: () -> Boolean) {
        // Waits up to 10 seconds, then idles once more so that work posted by the last step runs
        // before the final check.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        // Fails with "timed out" if the condition still doesn't hold.
        assertTrue("timed out", done())
    }

    private val firstRunKey = "import_book_from_assets_two"

    /** MainActivity after the first run (the embedded publications already imported). */
    private fun mainActivity(intent: Intent = MainActivity.createIntent(context)): MainActivity {
        // Set before the activity is built, so the library holds only books the test imports.
        AppPreferences.getInstance(context).putBoolean(firstRunKey, true)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /** The picker's answer for a file: a content:// document with its display name, as a documents provider gives it. */
    class PickedFiles : ContentProvider() {
        override fun onCreate() = true
        /**
         * Returns one row holding only DISPLAY_NAME, taken as the file name from the URI's path.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(File(uri.path!!).name)) }
        /**
         * The URI's path is the file's absolute path, so a missing file makes open throw; that is
         * how gone.epub becomes a document that can't be opened.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /** The drawer's import item, then the picker's answer: one file, or several as a multiple selection. */
    private fun pick(activity: MainActivity, vararg files: File) {
        Robolectric.setupContentProvider(PickedFiles::class.java, "picked")
        // Selecting the drawer tab shows the sheet that is then found by the tag Dialog.
        activity.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.tab_drawer
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("Dialog")!!
        sheet.requireView().findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.menu_file, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // The import item is expected to start an ACTION_GET_CONTENT activity for result, and its
        // intent is passed back with receiveResult.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // Appending the absolute path to the authority makes the URI's path equal to the file
        // path, which is what PickedFiles reads.
        val uris = files.map { Uri.parse("content://picked" + it.absolutePath) }
        // One file goes back as the result's data. Several go back as ClipData with the first URI
        // as the initial item and the rest added after it, the shape of a multiple selection.
        val answer = if (uris.size == 1) Intent().setData(uris[0])
            else Intent().apply { clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } } }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, answer)
    }

    @Test
    fun drawerImportCopiesTheBookWithCoverAuthorAndSubjectAndAsksBeforeADuplicate() {
        // The storage permission is granted up front, so the picker result can be handled without
        // a permission prompt.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = mainActivity()
        val source = epub("picked.epub", "Picked Book")
        pick(activity, source)
        waitFor { books("Picked Book").size == 1 }

        val book = books("Picked Book").single()
        // The stored href names a file that exists and differs from the picked source, so the book
        // was copied.
        assertTrue(File(book.href!!).isFile && File(book.href!!).absolutePath != source.absolutePath)
        assertTrue(File(book.cover!!).isFile)
        runBlocking {
            assertEquals(listOf("Ada Writer"), db.publicationContributorDao().observeContributorsOfPublication(book.id).first().map { it.name })
            assertEquals(listOf("Sea stories"), db.publicationSubjectDao().getSubjectsForPublication(book.id).first().map { it.name })
        }
        // The success toast is checked only after the rows exist.
        waitFor { ShadowToast.getTextOfLatestToast() == context.getString(R.string.publication_added) }

        // The same book again: the app asks, and "add anyway" imports it over the first (identifiers are unique).
        pick(activity, source)
        // Waiting on the dialog, not the table, because nothing should be imported until the user
        // answers.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(context.getString(R.string.publication_already_exists),
            dialog.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message).text.toString())
        // Clicks the dialog's positive button. The wait then expects the one row's href to change,
        // since the new import replaces the row with the same identifier.
        dialog.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_button_positive).performClick()
        waitFor { books("Picked Book").single().href != book.href }
        assertTrue(File(books("Picked Book").single().href!!).isFile)

        // A PDF takes the title of its document information; the bookshelf draws the EPUB's cover.
        pick(activity, TestBooks(tmp.newFolder()).pdf("tide.pdf", "Tide Tables"))
        waitFor { books("Tide Tables").size == 1 }
        activity.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.tab_bookshelf
        shadowOf(Looper.getMainLooper()).idle()
        // Measures and lays out the list at 720 by 4000, so the RecyclerView binds its rows
        // without a window, then maps each row's title text to its cover drawable.
        val rows = { activity.findViewById<ViewPager>(R.id.viewpager).findViewById<RecyclerView>(R.id.recyclerView).run {
            measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 720, 4000)
            (0 until childCount).associate { getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() to getChildAt(it).findViewById<ImageView>(R.id.iv_cover).drawable }
        } }
        // Polled, so the check passes once the PDF's row exists and the EPUB's cover is a
        // BitmapDrawable.
        waitFor { "Tide Tables" in rows() && rows()["Picked Book"] is BitmapDrawable }
    }

    @Test
    fun unsupportedPickedFilesAreRefusedWithAMessage() {
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = mainActivity()
        val invalid = context.getString(R.string.invalid_publication)
        // A type the library can't hold, and a file of no known type.
        pick(activity, tmp.newFile("notes.xml").apply { writeText("<notes/>") })
        waitFor { ShadowToast.getTextOfLatestToast() == invalid }
        // Clears the latest toast, so the second wait can't pass on the first refusal.
        ShadowToast.reset()
        pick(activity, tmp.newFile("notes.txt").apply { writeText("plain") })
        waitFor { ShadowToast.getTextOfLatestToast() == invalid }
        // Neither refused file left a row titled notes.
        assertEquals(emptyList<MPublication>(), books("notes"))
        // A picked document that can't be opened is skipped, and the rest of the selection is imported.
        pick(activity, File(tmp.root, "gone.epub"), epub("kept.epub", "Kept Book"))
        waitFor { books("Kept Book").size == 1 }
    }

    @Test
    fun viewIntentIsDispatchedToMainActivityWhichImportsTheBook() {
        val source = epub("shared.epub", "Shared Book")
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(source), "application/epub+zip")
        // Only onCreate is run, so forwarding and finishing are expected within it.
        val dispatcher = Robolectric.buildActivity(R2DispatcherActivity::class.java, view).create().get()
        val started = shadowOf(dispatcher).nextStartedActivity
        assertTrue(dispatcher.isFinishing)
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // The URI travels as a string extra named URI, with LCP false for an EPUB; the default of
        // true in getBooleanExtra makes a missing extra fail.
        assertEquals(Uri.fromFile(source).toString(), started.getStringExtra("URI"))
        assertEquals(false, started.getBooleanExtra("LCP", true))

        // The forwarded intent starts MainActivity, and the wait shows that the book is imported
        // from that intent's URI.
        mainActivity(started)
        waitFor { books("Shared Book").size == 1 }
    }
}
