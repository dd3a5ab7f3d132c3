package com.lanredor.android.utils.migrator.classic

import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import com.lanredor.android.R
import com.lanredor.android.TestBooks
import com.lanredor.android.TestBooks.Companion.idleUntil
import com.lanredor.android.data.database.CantookDatabase
import java.awt.image.BufferedImage
import java.io.File
import java.util.Date
import javax.imageio.ImageIO
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.shared.util.Try
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AldikoClassicMigratorTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val eBooks get() = File(Environment.getExternalStorageDirectory(), "eBooks")

    /** Runs the migration as the app would, on the main thread, and waits for its result. */
    private fun migrate(progress: MutableList<Double>): Try<Unit, AldikoClassicMigrator.MigrationError> {
        val result: Deferred<Try<Unit, AldikoClassicMigrator.MigrationError>> =
            MainScope().async { AldikoClassicMigrator(app) { progress += it }.start() }
        idleUntil(30_000) { result.isCompleted }
        return result.getCompleted()
    }

    private fun SQLiteDatabase.rows(table: String, vararg rows: List<Any?>) {
        rows.forEach { execSQL("INSERT INTO $table VALUES (${it.joinToString { "?" }})", it.toTypedArray()) }
    }

    @Test
    fun importsTheClassicLibraryAndCatalogs() {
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
            rows("books", listOf(7, "Old Favourite", "Ada Writer", "Press House", epub.toURI().toString(), "application/epub+zip",
                cover.toURI().toString(), null, 4, 0, 1, expiry.time, 1_000, 2_000, 1))
            rows("collections", listOf(3, "Holidays"))
            rows("collectionassociations", listOf(3, 7))
            rows("labels", listOf(5, "Poetry"))
            rows("labelassociations", listOf(5, 7))
            rows("bookmarks",
                listOf(1, 7, 0, null, null, null, null, 0.25, "OEBPS/ch1.xhtml#point(/1/4)", null, null, null, 1_000, 1_000),
                listOf(2, 7, 1, "Saved place", null, null, null, 0.75, "OEBPS/ch2.xhtml#point(/1/2)", null, null, null, 1_000, 1_000))
            close()
        }
        SQLiteDatabase.openOrCreateDatabase(File(eBooks, "catalog.db"), null).apply {
            execSQL("CREATE TABLE catalogEntries (title TEXT, description TEXT, url TEXT)")
            rows("catalogEntries", listOf("Local Feed", "Books", "http://127.0.0.1:8088/opds"), listOf("Broken", null, "ftp://127.0.0.1/x"))
            close()
        }

        val progress = mutableListOf<Double>()
        assertTrue(migrate(progress).isSuccess)
        assertEquals(listOf(0.0, 0.0, 1.0), progress)

        val db = CantookDatabase.getDatabase(app)
        runBlocking {
            val book = db.publicationDao().getByIdentifier("urn:uuid:classic.epub")!!
            assertEquals("Old Favourite" to expiry, book.title to book.expires)
            assertTrue(book.sample && File(book.cover!!).isFile && File(book.href).isFile)
            assertEquals(listOf("Ada Writer", "Press House"), db.publicationContributorDao().findContributorNames(book.id).sorted())
            assertEquals(listOf("Holidays"), db.publicationCollectionDao().observeCollectionsOfPublication(book.id).first().map { it.name })
            assertEquals(listOf("Poetry"), db.publicationSubjectDao().getSubjectsForPublication(book.id).first().map { it.name })
            assertEquals("/OEBPS/ch1.xhtml", db.publicationDao().getCurrentBookmark(book.id)!!.href)
            assertEquals(listOf("/OEBPS/ch2.xhtml" to "Saved place"),
                db.bookmarkDao().findByPublicationIdOrdered(book.id.toLong()).map { it.href to it.title })
            assertEquals("Local Feed", db.catalogDao().findByHref("http://127.0.0.1:8088/opds")!!.name)
            assertEquals(null, db.catalogDao().findByHref("ftp://127.0.0.1/x"))
        }
    }

    @Test
    fun aMissingLibraryIsAFailureResult() {
        eBooks.deleteRecursively()
        val progress = mutableListOf<Double>()
        val result = migrate(progress)
        assertTrue(result.exceptionOrNull() is AldikoClassicMigrator.MigrationError.DatabaseNotFound)
        assertEquals(app.getString(R.string.error_classicMigration_databaseNotFound), result.exceptionOrNull()!!.getUserMessage(app))
        assertEquals(listOf(0.0), progress)
    }
}
