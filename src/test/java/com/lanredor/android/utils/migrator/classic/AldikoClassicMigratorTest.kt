/*
 * Runs the app's first start against an old library laid out in the eBooks folder on external
 * storage. That library is hand-built SQLite databases for books, collections, labels, bookmarks
 * and catalogs, plus an EPUB and a cover image. The tests then read the app's database to check
 * what was imported and that a second start adds nothing. They also check that a missing folder
 * raises no message and that an unopenable database does. Every wait runs Robolectric's main
 * looper, since the import is not finished when the activity's setup returns.
 */
package com.lanredor.android.utils.migrator.classic

import android.Manifest
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import com.lanredor.android.R
import com.lanredor.android.TestBooks
import com.lanredor.android.TestBooks.Companion.idleUntil
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.MainActivity
import com.lanredor.android.utils.AppPreferences
import java.awt.image.BufferedImage
import java.io.File
import java.util.Date
import javax.imageio.ImageIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AldikoClassicMigratorTest {

    /**
     * Read on each use, so each test reaches the application Robolectric set up for that test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val eBooks get() = File(Environment.getExternalStorageDirectory(), "eBooks")

    /** Starts the program as it starts, with the storage permission granted (its embedded publications already in). */
    private fun startApp() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        AppPreferences.getInstance(app).putBoolean("import_book_from_assets_two", true)
        Robolectric.buildActivity(MainActivity::class.java).setup().visible()
    }

    /** Runs the main looper for [ms], for what must not happen. */
    private fun idleFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        // The limit given to idleUntil is 5 s beyond ms, so it is the clock passing end that stops
        // the wait; with ms 3_000 the looper runs for about 3 s.
        idleUntil(ms + 5_000) { System.currentTimeMillis() > end }
    }

    private fun SQLiteDatabase.rows(table: String, vararg rows: List<Any?>) {
        // Builds one ? per value and binds the list by position, so each list must follow the
        // table's column order. For example, listOf(3, "Holidays") gives VALUES (?, ?), and a null
        // binds as SQL NULL.
        rows.forEach { execSQL("INSERT INTO $table VALUES (${it.joinToString { "?" }})", it.toTypedArray()) }
    }

    @Test
    fun theFirstStartImportsTheOldLibraryAndCatalogsAndTheNextAddsNothing() {
        eBooks.mkdirs()
        val epub = TestBooks(eBooks).epub("classic.epub")
        val cover = File(eBooks, "cover.png").also { ImageIO.write(BufferedImage(3, 4, BufferedImage.TYPE_INT_RGB), "png", it) }
        val expiry = Date(4_102_444_800_000)
        SQLiteDatabase.openOrCreateDatabase(File(eBooks, "library.db"), null).apply {
            execSQL("CREATE TABLE books (_id INTEGER, title TEXT, author TEXT, publisher TEXT, _data TEXT, mimetype TEXT, _cover TEXT, " +
                "_thumb_cover TEXT, rating INTEGER, isfinished INTEGER, is_sample INTEGER, expiration INTEGER, created_date INTEGER, " +
                "last_date INTEGER, last_position INTEGER)")
            execSQL("CREATE TABLE collections (_id INTEGER, name TEXT)")
            execSQL("CREATE TABLE collectionassociations (collection_id INTEGER, book_id INTEGER)")
            execSQL("CREATE TABLE labels (_id INTEGER, name TEXT)")
            execSQL("CREATE TABLE labelassociations (label_id INTEGER, book_id INTEGER)")
            execSQL("CREATE TABLE bookmarks (_id INTEGER, book_id INTEGER, isbookmark INTEGER, title TEXT, note TEXT, chapter TEXT, " +
                "adobe_page INTEGER, absolute_position REAL, adobe_bookmark TEXT, adobe_end_bookmark TEXT, highlights_type INTEGER, " +
                "highlights_color INTEGER, created_date INTEGER, modified_date INTEGER)")
            // Book 7 is tied to collection 3 and label 5 through the association rows below. Its
            // is_sample value of 1 is what the later book.sample check expects.
            rows("books", listOf(7, "Old Favourite", "Ada Writer", "Press House", epub.toURI().toString(), "application/epub+zip",
                cover.toURI().toString(), null, 4, 0, 1, expiry.time, 1_000, 2_000, 1))
            rows("collections", listOf(3, "Holidays"))
            rows("collectionassociations", listOf(3, 7))
            rows("labels", listOf(5, "Poetry"))
            rows("labelassociations", listOf(5, 7))
            // The row with isbookmark 0 is expected to become the current reading position, and
            // the row with isbookmark 1 a titled bookmark. Both hrefs are checked with a leading
            // slash and without the #point fragment.
            rows("bookmarks",
                listOf(1, 7, 0, null, null, null, null, 0.25, "OEBPS/ch1.xhtml#point(/1/4)", null, null, null, 1_000, 1_000),
                listOf(2, 7, 1, "Saved place", null, null, null, 0.75, "OEBPS/ch2.xhtml#point(/1/2)", null, null, null, 1_000, 1_000))
            close()
        }
        SQLiteDatabase.openOrCreateDatabase(File(eBooks, "catalog.db"), null).apply {
            execSQL("CREATE TABLE catalogEntries (title TEXT, description TEXT, url TEXT)")
            // The ftp entry is expected to be left out of the imported catalogs.
            rows("catalogEntries", listOf("Local Feed", "Books", "http://127.0.0.1:8088/opds"), listOf("Broken", null, "ftp://127.0.0.1/x"))
            close()
        }

        startApp()
        val db = CantookDatabase.getDatabase(app)
        // Catalogs are imported last.
        idleUntil(30_000) { runBlocking(Dispatchers.IO) { db.catalogDao().findByHref("http://127.0.0.1:8088/opds") } != null }
        runBlocking {
            val book = db.publicationDao().getByIdentifier("urn:uuid:classic.epub")!!
            assertEquals("Old Favourite" to expiry, book.title to book.expires)
            assertTrue(book.sample && File(book.cover!!).isFile && File(book.href).isFile)
            // The author and the publisher both become contributors; sorting keeps the check
            // independent of the order in which they are stored.
            assertEquals(listOf("Ada Writer", "Press House"), db.publicationContributorDao().findContributorNames(book.id).sorted())
            assertEquals(listOf("Holidays"), db.publicationCollectionDao().observeCollectionsOfPublication(book.id).first().map { it.name })
            assertEquals(listOf("Poetry"), db.publicationSubjectDao().getSubjectsForPublication(book.id).first().map { it.name })
            assertEquals("/OEBPS/ch1.xhtml", db.publicationDao().getCurrentBookmark(book.id)!!.href)
            assertEquals(listOf("/OEBPS/ch2.xhtml" to "Saved place"),
                db.bookmarkDao().findByPublicationIdOrdered(book.id.toLong()).map { it.href to it.title })
            assertEquals("Local Feed", db.catalogDao().findByHref("http://127.0.0.1:8088/opds")!!.name)
            assertEquals(null, db.catalogDao().findByHref("ftp://127.0.0.1/x"))
        }

        // What the bookshelf and the Catalogs tab list stays the same after the next start.
        fun library() = runBlocking(Dispatchers.IO) {
            listOf(db.publicationDao().getAllSortedByTitle().first().map { it.title }, db.collectionDao().observeAll().first().map { it.name },
                db.catalogDao().observeAll().first().map { it.name })
        }
        // A snapshot of titles, collection names and catalog names; equal lists after the second
        // start mean no duplicates were added.
        val migrated = library()
        startApp()
        // Nothing marks the second start as done, so the looper simply runs for a fixed span
        // before comparing.
        idleFor(3_000)
        assertEquals(migrated, library())
    }

    @Test
    fun aUserWithoutAnOldLibraryIsToldNothing() {
        // Makes sure there is no eBooks folder, and so no old library, before the start.
        eBooks.deleteRecursively()
        startApp()
        idleFor(2_000)
        assertFalse(ShadowToast.showedToast(app.getString(R.string.error_classicMigration_databaseNotFound)))
    }

    @Test
    fun anOldLibraryThatCannotBeOpenedShowsTheMigratorsMessage() {
        File(eBooks, "library.db").mkdirs() // a folder where the database file should be
        startApp()
        // Passes as soon as the open-failure message has been toasted. The path exists, so this is
        // the open-failure case and not the not-found one.
        idleUntil(10_000) { ShadowToast.showedToast(app.getString(R.string.error_classicMigration_openDatabaseFailed)) }
    }
}
