/*
 * Exercises the Room database and the book presenter's queries under Robolectric. Rows are seeded
 * through the DAOs in the same order the app's import uses, and results are read back through the
 * presenter's Flows. The io helper opens the shared database and runs blocking DAO calls on
 * Dispatchers.IO. The now, titles and counts helpers take the first emission of a Flow and reduce
 * it to titles or name/count pairs. Each test imports books with importBook, links authors,
 * subjects or collections, and then checks shelves, sorting, filters, reading position, loan
 * expiry, bookmark duplicates, deletion and a migration from schema version 1.
 */
package com.lanredor.android.data.database

import com.lanredor.android.TestBooks
import android.preference.PreferenceManager
import app.book.presenter.BookPresenterImpl
import com.lanredor.android.R
import com.lanredor.android.bean.BookshelfItemModel
import com.lanredor.android.data.database.bean.Bookmark
import com.lanredor.android.data.database.bean.MCollection
import com.lanredor.android.data.database.bean.MContributor
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.MPublicationCollection
import com.lanredor.android.data.database.bean.MPublicationContributor
import com.lanredor.android.data.database.bean.MPublicationSubject
import com.lanredor.android.data.database.bean.MSubject
import com.lanredor.android.utils.AppPreferences
import com.lanredor.android.utils.LibraryIOUtilities
import java.io.File
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.util.mediatype.MediaType
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CantookDatabaseTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new test instance per test method, so each test gets its own presenter, while
     * the database behind it is shared.
     */
    private val presenter = BookPresenterImpl()

    // The app's database forbids main-thread queries, so the blocking DAO calls run on IO.
    private fun <T> io(block: suspend CantookDatabase.() -> T): T =
        runBlocking(Dispatchers.IO) { CantookDatabase.getDatabase(context).block() }

    /**
     * Takes only the first emission, so the list is the table's state at that moment; changes made
     * later are not seen.
     */
    private fun <T> Flow<List<T>>.now(): List<T> = runBlocking { first() }
    private fun Flow<List<MPublication>>.titles() = now().map { it.title }
    /**
     * Pairs each shelf item's name with its publicationCount, so an empty shelf still appears with
     * 0, as the collection assertions expect.
     */
    private fun Flow<List<BookshelfItemModel>>.counts() = now().map { it.name to it.publicationCount }

    /** Stores a book with its authors and subjects the way BookPresenterImpl's import does. */
    private fun importBook(
        title: String, authors: List<String> = emptyList(), subjects: List<String> = emptyList(),
        type: MediaType = MediaType.EPUB, edit: MPublication.() -> Unit = {}
    ): MPublication = io {
        // The href is only a path under filesDir and nothing is written there, so a test that
        // needs the file on disk writes it itself, as the deletion test does.
        val href = File(context.filesDir, "$title.epub").path
        // insertPublication returns the new row id as a Long, which is narrowed to Int for the
        // link beans and getById. The edit lambda runs on the bean before the insert, so columns
        // such as rating, sample, created or expires are stored as set.
        val id = publicationDao().insertPublication(
            MPublication(identifier = "urn:$title", title = title, href = href, type = type.toString()).apply(edit)
        ).toInt()
        // Each author is looked up by name first, so two books sharing an author link to one
        // contributor row. insertOrIgnore is reached only for a new name, and every link carries
        // the role aut.
        authors.forEach { name ->
            val contributorId = contributorDao().findIdByName(name) ?: contributorDao().insertOrIgnore(MContributor(name = name))
            publicationContributorDao().insert(MPublicationContributor(publication_id = id, contributor_id = contributorId.toInt(), role = "aut"))
        }
        // Subjects follow the same find-or-insert rule, and all of the book's subject links go in
        // one insertAssociations call; no subjects means an empty list.
        publicationSubjectDao().insertAssociations(subjects.map { name ->
            val subjectId = subjectDao().getByName(name)?.id ?: subjectDao().insertSubjectWithId(MSubject(name = name)).toInt()
            MPublicationSubject(publication_id = id, subject_id = subjectId)
        })
        // Reads the row back so the returned bean carries the generated id; the !! fails the test
        // right here if the row is missing.
        publicationDao().getById(id)!!
    }

    /**
     * The new id is found by name in the collection shelf because insertCollection's result isn't
     * used, so collection names must be distinct within a test.
     */
    private fun addCollection(name: String): Int {
        runBlocking { presenter.insertCollection(context, MCollection(name = name)) }
        return presenter.getCollectionItems(context).now().first { it.name == name }.id
    }

    // SaveCollectionsAction's call
    private fun setCollections(book: MPublication, vararg collectionIds: Int) = io {
        // Each collection id becomes one MPublicationCollection row for this book.
        publicationCollectionDao().replaceCollections(book.id, collectionIds.map { MPublicationCollection(publication_id = book.id, collection_id = it) })
    }

    @Test
    fun opensAndMigratesAVersion1Library() {
        importBook("Dune", listOf("Frank Herbert"))
        // Take the file back to version 1: remove what Migration1To2 and Migration2To3 add.
        io {
            // The raw SQLite handle changes the schema underneath Room. Setting the user version
            // to 1 makes the next open take the migration path from version 1.
            openHelper.writableDatabase.apply {
                execSQL("DROP TABLE annotations")
                execSQL("ALTER TABLE bookmarks DROP COLUMN extra_locations")
                execSQL("ALTER TABLE publications DROP COLUMN extras")
                version = 1
            }
        }
        // The close has to come before the next query, so that getDatabase opens the file again
        // and sees the lowered version.
        CantookDatabase.getDatabase(context).close()
        TestBooks.reset()
        // Reopening migrates, then runs Room's schema validation and identity check.
        assertEquals("Dune", io { publicationDao().getByIdentifier("urn:Dune")?.title })
        // The author count shows that the contributor link rows survived migration as well as the
        // publication row.
        assertEquals(listOf("Frank Herbert" to 1), presenter.getAuthorItems(context).counts())
    }

    @Test
    fun shelvesListBooksByAuthorSubjectAndCollection() {
        val dune = importBook("Dune", listOf("Frank Herbert"), listOf("Science fiction"))
        importBook("Emma", listOf("Jane Austen"), listOf("Romance"))
        // A category whose name exists already is not added again.
        runBlocking { presenter.insertCategory(context, MSubject(name = "Science fiction")) }
        val favourites = addCollection("Favourites")
        val later = addCollection("Later")
        setCollections(dune, favourites)

        // Author and subject shelves are expected in name order with one book each, so the
        // repeated Science fiction category added no second row.
        assertEquals(listOf("Frank Herbert" to 1, "Jane Austen" to 1), presenter.getAuthorItems(context).counts())
        assertEquals(listOf("Romance" to 1, "Science fiction" to 1), presenter.getBookshelfItems(context).counts())
        assertEquals(listOf("Favourites" to 1, "Later" to 0), presenter.getCollectionItems(context).counts())

        // The presenter's per-shelf queries take ids as strings, so the numeric ids looked up here
        // are converted with toString below.
        val authorId = io { contributorDao().findIdByName("Frank Herbert") }!!
        val subjectId = io { subjectDao().getByName("Science fiction") }!!.id
        assertEquals(listOf("Dune"), presenter.getPublicationsByAuthor(context, authorId.toString()).titles())
        assertEquals(listOf("Dune"), presenter.getPublicationsByCategory(context, subjectId.toString()).titles())
        assertEquals(listOf("Dune"), presenter.getPublicationsByCollection(context, favourites.toString()).titles())
        // The same singleton the helpers use, read directly to reach the link DAOs.
        val db = CantookDatabase.getDatabase(context)
        assertEquals(listOf("Frank Herbert"), db.publicationContributorDao().observeContributorsOfPublication(dune.id).now().map { it.name })
        assertEquals(listOf("Science fiction"), db.publicationSubjectDao().getSubjectsForPublication(dune.id).now().map { it.name })

        // Saving the book's collections replaces its earlier ones.
        setCollections(dune, later)
        // Only Later remains linked, and the counts below show Favourites dropping to 0 while
        // Later goes up to 1.
        assertEquals(listOf("Later"), db.publicationCollectionDao().observeCollectionsOfPublication(dune.id).now().map { it.name })
        assertEquals(listOf("Favourites" to 0, "Later" to 1), presenter.getCollectionItems(context).counts())
    }

    @Test
    fun filteredShelfSortsAndFiltersAsThePreferencesSay() {
        // Alpha keeps its default progression and counts as not started, Beta is finished at 1.0,
        // and Gamma is a half-read PDF sample; these three states match the three status filters
        // below.
        importBook("Alpha", listOf("Zoe")) { rating = 2.0 }
        importBook("Beta", listOf("Adam")) { rating = 5.0; progression = 1.0 }
        importBook("Gamma", type = MediaType.PDF) { sample = true; progression = 0.5 }

        // The arguments BookshelfPublicationsFragment passes
        fun shelf(sort: Int = R.string.title, samples: List<Int> = listOf(0, 1), vararg off: String): List<String> {
            // Clearing the default preferences first resets every filter to its default, so only
            // the keys in off are turned off. commit writes synchronously, before AppPreferences
            // reads the values.
            PreferenceManager.getDefaultSharedPreferences(context).edit().clear()
                .apply { off.forEach { putBoolean(it, false) } }.commit()
            val prefs = AppPreferences.getInstance(context)
            val reading = prefs.getReadingProgressions()
            // reading holds the two bounds of the in-progress band. The sort is passed as the
            // displayed string of the resource, not as its id.
            return presenter.getFilteredPublications(context, prefs.getDisplayedMediaTypes(), samples, context.getString(sort),
                prefs.getNotStartedAndFinishedProgressions(), reading[0], reading[1]).titles()
        }

        assertEquals(listOf("Alpha", "Beta", "Gamma"), shelf())
        // Books without an author come first.
        assertEquals(listOf("Gamma", "Beta", "Alpha"), shelf(R.string.author))
        // Rating sorts highest first: Beta (5.0), then Alpha (2.0), then Gamma, which has no
        // rating set.
        assertEquals(listOf("Beta", "Alpha", "Gamma"), shelf(R.string.rating))
        // Only sample flag 0 is allowed, so Gamma, the one sample, drops out.
        assertEquals(listOf("Alpha", "Beta"), shelf(samples = listOf(0)))
        // Each status key removes one progression band: finished drops Beta at 1.0, reading drops
        // Gamma at 0.5, and not started drops Alpha.
        assertEquals(listOf("Alpha", "Gamma"), shelf(off = arrayOf("status_finished")))
        assertEquals(listOf("Alpha", "Beta"), shelf(off = arrayOf("status_reading")))
        assertEquals(listOf("Beta", "Gamma"), shelf(off = arrayOf("status_not_started")))
        // Turning off the PDF media type drops Gamma, the only PDF.
        assertEquals(listOf("Alpha", "Beta"), shelf(off = arrayOf("display_pdf")))
    }

    @Test
    fun readingMovesANewBookToRecentlyRead() {
        // The dates are relative to now, so the two-day-old book falls inside the recently added
        // window and the eight-day-old one outside it, as the first assertion expects.
        val twoDaysAgo = Date(System.currentTimeMillis() - 2 * DAY)
        val eightDaysAgo = Date(System.currentTimeMillis() - 8 * DAY)
        val book = importBook("Dune") { created = twoDaysAgo; updated = twoDaysAgo }
        importBook("Old") { created = eightDaysAgo; updated = eightDaysAgo }
        assertEquals(listOf("Dune"), presenter.getRecentlyAddedPublications(context).titles())
        assertEquals(emptyList<String>(), presenter.getRecentlyReadPublications(context).titles())

        // EpubActivity's call when the reader moves
        val locator = Locator("ch1.xhtml", "application/xhtml+xml", locations = Locator.Locations(progression = 0.5, totalProgression = 0.25))
        // The reads below expect progression 0.25, the locator's totalProgression rather than its
        // in-chapter 0.5, and the locator's href as the current bookmark.
        io { publicationDao().setCurrentLocation(book.id, locator) }

        assertEquals(0.25f, io { publicationDao().getProgression(book.id) })
        assertEquals("ch1.xhtml", io { publicationDao().getCurrentBookmark(book.id) }?.href)
        // Once a book has a reading position it leaves recently added and appears in recently
        // read.
        assertEquals(emptyList<String>(), presenter.getRecentlyAddedPublications(context).titles())
        assertEquals(listOf("Dune"), presenter.getRecentlyReadPublications(context).titles())
    }

    @Test
    fun expiringSoonListsUnexpiredLoansSoonestFirst() {
        // Truncated to whole seconds, so every expiry below is an exact number of seconds after
        // now.
        val now = System.currentTimeMillis() / 1000 * 1000
        importBook("Tomorrow") { expires = Date(now + DAY) }
        // Expires at exactly now, which is already past when the query runs, so this book is left
        // out.
        importBook("Expired") { expires = Date(now) }
        importBook("Next second") { expires = Date(now + 1000) }
        // With no expiry, this owned book is never listed.
        importBook("Owned")
        // BookListActivity's end time: a week from now
        assertEquals(listOf("Next second", "Tomorrow"), presenter.getPublicationsEndingAt(context, now + 7 * DAY).titles())
    }

    @Test
    fun bookmarkDuplicateCheckIgnoresTheReadingPosition() {
        val book = importBook("Dune")
        val here = Locator("ch1.xhtml", "application/xhtml+xml", locations = Locator.Locations(progression = 0.5))
        // Moving the reading position first gives the publication a current locator at the very
        // spot of the bookmark, which the duplicate check must not count as a bookmark.
        io { publicationDao().setCurrentLocation(book.id, here) }
        // Read back so that the bean passed to existsForPublication carries the stored location.
        val reading = io { publicationDao().getById(book.id) }!!
        val bookmarkDao = CantookDatabase.getDatabase(context).bookmarkDao()

        // PdfActivity.onBookmarkClicked's check
        assertFalse(io { bookmarkDao.existsForPublication(reading, Bookmark.fromLocator(here, book.id)) })
        io { bookmarkDao.insert(Bookmark.fromLocator(here, book.id)) }
        assertTrue(io { bookmarkDao.existsForPublication(reading, Bookmark.fromLocator(here, book.id)) })
        // Same href but progression 0.6 instead of 0.5, so this is a different bookmark.
        val elsewhere = here.copy(locations = Locator.Locations(progression = 0.6))
        assertFalse(io { bookmarkDao.existsForPublication(reading, Bookmark.fromLocator(elsewhere, book.id)) })
    }

    @Test
    fun deletingABookRemovesItsLinksFileAndOrphanAuthors() {
        // Dune has two authors and shares only Frank Herbert with Children of Dune, so Brian
        // Herbert is the author left without a book.
        val dune = importBook("Dune", listOf("Frank Herbert", "Brian Herbert"), listOf("Science fiction"))
        importBook("Children of Dune", listOf("Frank Herbert"))
        setCollections(dune, addCollection("Favourites"))
        io { bookmarkDao().insert(Bookmark(publication_id = dune.id, href = "ch1.xhtml", type = "application/xhtml+xml")) }
        // The file is written only now, so deleteBook has a real file at the href to remove.
        val file = File(dune.href).apply { writeText("epub") }

        runBlocking { LibraryIOUtilities.deleteBook(dune, context) }

        assertFalse(file.exists())
        assertNull(io { publicationDao().getById(dune.id) })
        assertEquals(emptyList<Bookmark>(), io { bookmarkDao().findByPublicationId(dune.id.toLong()) })
        // Frank Herbert keeps one book and Brian Herbert's row is gone, while the subject and
        // collection rows remain with a count of 0.
        assertEquals(listOf("Frank Herbert" to 1), presenter.getAuthorItems(context).counts())
        assertEquals(listOf("Science fiction" to 0), presenter.getBookshelfItems(context).counts())
        assertEquals(listOf("Favourites" to 0), presenter.getCollectionItems(context).counts())
    }

    private companion object {
        /**
         * Milliseconds in a day, the unit of Date and currentTimeMillis.
         */
        const val DAY = 24L * 60 * 60 * 1000
    }
}
