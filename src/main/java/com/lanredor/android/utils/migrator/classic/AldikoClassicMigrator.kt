/*
 * Moves a legacy reader's library and catalogs from two read-only SQLite files in the external
 * "eBooks" folder into the app's Room database. start works on the IO dispatcher and handles the
 * library file first. Collections and labels are inserted first, giving maps from old ids to new
 * row ids, and books then use those maps to link each new publication. The catalog file comes
 * next, and each entry becomes a Catalog row unless one with the same URL already exists. Rows are
 * read by ClassicTable companions, which turn cursor rows into data classes. Most errors are
 * logged to Timber and Crashlytics and then swallowed, so the returned Try is a failure only when
 * a database file is missing or cannot be opened.
 */
package com.lanredor.android.utils.migrator.classic

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import android.webkit.URLUtil
import androidx.annotation.StringRes
import androidx.room.withTransaction
import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Annotation
import com.lanredor.android.data.database.bean.Catalog
import com.lanredor.android.data.database.bean.MCollection
import com.lanredor.android.data.database.bean.MContributor
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.MPublicationCollection
import com.lanredor.android.data.database.bean.MPublicationContributor
import com.lanredor.android.data.database.bean.MPublicationSubject
import com.lanredor.android.data.database.bean.MSubject
import com.lanredor.android.utils.LibraryIOUtilities
import com.lanredor.android.utils.ReadiumService
import com.lanredor.android.utils.migrator.classic.CursorHelpers.queryIds
import com.lanredor.android.utils.migrator.classic.CursorHelpers.readBoolean
import com.lanredor.android.utils.migrator.classic.CursorHelpers.readDate
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.readium.r2.shared.UserException
import org.readium.r2.shared.extensions.addPrefix
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.publication.indexOfFirstWithHref
import org.readium.r2.shared.publication.services.cover
import org.readium.r2.shared.publication.services.positionsByReadingOrder
import org.readium.r2.shared.publication.toLocator
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.mediatype.MediaType
import timber.log.Timber
import java.io.File
import java.net.URI
import java.util.Date

/**
 * Runs one migration. copyFiles is passed through to the library import helper for each book file.
 * progress receives fractions from 0.0 up to 1.0.
 */
class AldikoClassicMigrator(
    context: Context,
    private val copyFiles: Boolean = true,
    private val progress: (Double) -> Unit = {}
) {

    // The application context, not the caller's, is the one handed to the book and cover import
    // helpers.
    private val appContext = context.applicationContext
    private val database = CantookDatabase.getDatabase(context)
    // Opens each migrated book to read its identifier, language and cover, and to resolve bookmark
    // positions.
    internal val readiumService = ReadiumService.getInstance(context)

    // Reports 0.0 before any work and 1.0 only when both steps succeed. If the library step fails,
    // the catalog step never runs.
    suspend fun start(): Try<Unit, MigrationError> {
        val base = File(Environment.getExternalStorageDirectory(), "eBooks")
        progress(0.0)
        return withContext(Dispatchers.IO) {
            // return@withContext leaves the IO block early with the library failure, so catalogs
            // are skipped.
            migrateLibrary(base).getOrElse { return@withContext Try.failure(it) }
            return@withContext migrateCatalogs(base)
        }.also { result ->
            if (result.isSuccess) progress(1.0)
        }
    }

    // Collections and categories must be imported before books, because importBooks needs their
    // old-id to new-id maps to link publications. Any exception inside runLogged is logged and
    // dropped, and this method still returns success.
    private suspend fun migrateLibrary(file: File): Try<Unit, MigrationError> {
        val db = openDatabase(file, LIBRARY_DB).getOrElse { return Try.failure(it) }
        runLogged {
            val collections = importCollections(db)
            val categories = importCategories(db)
            importBooks(db, collections, categories, progress)
        }
        db.close()
        return Try.success(Unit)
    }

    // Each catalog is wrapped in its own runLogged, so one failed lookup or insert does not stop
    // the remaining entries. Duplicates are detected only by an exact href match.
    private suspend fun migrateCatalogs(file: File): Try<Unit, MigrationError> {
        val db = openDatabase(file, CATALOG_DB).getOrElse { return Try.failure(it) }
        runLogged {
            for (catalog in ClassicCatalog.query(db)) {
                logMessage("Import catalog $catalog")
                runLogged {
                    if (database.catalogDao().findByHref(catalog.url) != null) {
                        logMessage("Found Catalog with the same URL: ${catalog.url}")
                    } else {
                        // Legacy entries carry no feed type, so type is stored as an empty string.
                        val newCatalog = Catalog(
                            name = catalog.title,
                            href = catalog.url,
                            type = "",
                            description = catalog.description
                        )
                        logMessage("Insert catalog $newCatalog")
                        database.catalogDao().insert(newCatalog)
                    }
                }
            }
        }
        db.close()
        return Try.success(Unit)
    }

    // Links a publication to a contributor with the given role. Null or blank names are ignored.
    // An existing contributor is reused by exact name; otherwise a new one is inserted. The link
    // row is written only when a positive id is obtained. Errors are logged rather than thrown, so
    // one bad contributor does not abort the book's transaction.
    internal fun importContributor(pubId: Int, name: String?, role: String?) {
        if (name == null || name.isBlank()) return
        logMessage("Importing contributor: $name, role: $role")
        try {
            var contributorId = database.contributorDao().findIdByName(name)
            if (contributorId == null) {
                val contributor = MContributor(name = name)
                contributorId = database.contributorDao().insertOrIgnore(contributor)
            }
            if (contributorId != null && contributorId > 0) {
                val pubContributor = MPublicationContributor(
                    publication_id = pubId,
                    contributor_id = contributorId.toInt(),
                    role = role
                )
                database.publicationContributorDao().insert(pubContributor)
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    // Every swallowed error in the migration goes both to the local log and to Crashlytics as a
    // non-fatal report.
    internal fun logException(e: Exception) {
        Timber.e(e)
        FirebaseCrashlytics.getInstance().recordException(e)
    }

    // Breadcrumb messages are sent to Crashlytics as well, so a later recorded exception shows
    // which book or catalog was being processed.
    internal fun logMessage(message: String) {
        Timber.d(message)
        FirebaseCrashlytics.getInstance().log(message)
    }

    // Opens the named file under parentFile in read-only mode, so the legacy data is never
    // modified. A missing file gives DatabaseNotFound; any exception from SQLite gives
    // OpenDatabaseFailed carrying that exception as its cause.
    private fun openDatabase(
        parentFile: File,
        databaseName: String
    ): Try<SQLiteDatabase, MigrationError> {
        val file = File(parentFile, databaseName)
        if (!file.exists()) return Try.failure(MigrationError.DatabaseNotFound)
        return try {
            Try.success(SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY))
        } catch (e: Exception) {
            Try.failure(MigrationError.OpenDatabaseFailed(e))
        }
    }

    // Errors that reach the caller of start. Each one carries a string resource id for the message
    // shown to the user.
    sealed class MigrationError(
        @StringRes userMessageId: Int,
        cause: Throwable? = null
    ) : UserException(userMessageId, cause = cause) {

        object DatabaseNotFound : MigrationError(R.string.error_classicMigration_databaseNotFound)

        class OpenDatabaseFailed(cause: Throwable) :
            MigrationError(R.string.error_classicMigration_openDatabaseFailed, cause)
    }

    // Returns the closure's result, or null after logging when it throws an Exception. Because it
    // is inline, the closure may call suspend functions when runLogged is used inside a suspend
    // function.
    private inline fun <T> runLogged(closure: () -> T): T? {
        return try {
            closure()
        } catch (e: Exception) {
            logException(e)
            null
        }
    }

    // Imports one legacy book. The file is moved into the library, and then the publication and
    // all its links are written in one Room transaction. Any exception, including an href that is
    // not a valid file URI, is logged and skips only this book.
    private suspend fun importBook(
        book: ClassicBook,
        db: CantookDatabase,
        collections: Map<Int, Long>,
        categories: Map<Int, Long>
    ) {
        try {
            logMessage("Importing book $book, type ${book.type}")

            // File(URI) accepts only absolute file URIs. Anything else throws, and the outer catch
            // then skips the book.
            var hrefFile = File(URI(book.href))
            // The media type is sniffed from the file and the stored MIME type, and falls back to
            // EPUB when neither is recognised.
            val mediaType = MediaType.ofFile(hrefFile, book.type) ?: MediaType.EPUB

            try {
                logMessage("Importing book file from ${hrefFile.path}")
                // If the copy or move fails, hrefFile keeps pointing at the original location and
                // the import continues with that path.
                hrefFile = LibraryIOUtilities.importBookToLibrary(
                    hrefFile,
                    mediaType,
                    appContext,
                    copyFiles
                )
            } catch (e: Exception) {
                logException(e)
            }

            // Records the publication with its contributors, collections, subjects and bookmarks in one transaction.
            db.withTransaction {
                // Opening is non-interactive, so protected books are not prompted for. A failure
                // gives null, and later steps fall back to legacy data.
                val pub = runLogged { readiumService.open(FileAsset(hrefFile, mediaType), allowUserInteraction = false).getOrNull() }
                // Without a parsed identifier, the file name is used instead, e.g.
                // "/books/Moby.epub" gives "Moby". The same value names the imported cover.
                val identifier = pub?.metadata?.identifier ?: hrefFile.nameWithoutExtension
                val coverPath = importCover(book, pub, identifier)
                // Missing legacy dates default to now. The legacy rating is divided by 5.0, so a
                // rating of 4 is stored as 0.8.
                val pubId = db.publicationDao().insertPublication(
                    MPublication(
                        created = book.created ?: Date(),
                        updated = book.updated ?: Date(),
                        identifier = identifier,
                        title = book.title,
                        language = pub?.metadata?.languages?.firstOrNull(),
                        href = hrefFile.path,
                        type = mediaType.toString(),
                        cover = coverPath,
                        sample = book.isSample,
                        finished = book.isFinished,
                        expires = book.expiration,
                        rating = book.rating?.let { it / 5.0 }
                    )
                ).toInt()
                importContributor(pubId, book.author, "aut")
                importContributor(pubId, book.publisher, "pbl")
                // mapNotNull drops old ids with no new counterpart, such as a collection whose
                // insert failed. Each link is inserted under its own runLogged.
                book.collectionIds.mapNotNull { collections[it] }.forEach { collectionId ->
                    runLogged { db.publicationCollectionDao().insertAll(listOf(MPublicationCollection(publication_id = pubId, collection_id = collectionId.toInt()))) }
                }
                // Labels map to subjects through the categories map, filtered the same way as
                // collections.
                book.labelIds.mapNotNull { categories[it] }.forEach { subjectId ->
                    runLogged { db.publicationSubjectDao().insertAssociations(listOf(MPublicationSubject(publication_id = pubId, subject_id = subjectId.toInt()))) }
                }
                // Bookmarks are imported last, inside the transaction, once pubId exists.
                importBookmarks(book, pub, pubId, db)
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    // ClassicBook.query reads every book row, with its associations and bookmarks, before any
    // import starts. Progress is posted on the main dispatcher as idx / size, so four books report
    // 0.0, 0.25, 0.5 and 0.75. The division only runs when the list is non-empty, and the final
    // 1.0 comes from start.
    private suspend fun importBooks(
        from: SQLiteDatabase,
        collections: Map<Int, Long>,
        categories: Map<Int, Long>,
        progress: (Double) -> Unit
    ) {
        try {
            val books = ClassicBook.query(from)
            for ((idx, book) in books.withIndex()) {
                val p = idx.toDouble() / books.size.toDouble()
                withContext(Dispatchers.Main) {
                    progress(p)
                }
                // The Room database is passed here, not the legacy SQLite handle, because
                // importBook writes the new rows.
                importBook(book, database, collections, categories)

            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    // Inserts one subject per legacy label and returns a map from label id to new subject id. A
    // label whose insert throws is left out of the map, so books simply lose that link.
    private suspend fun importCategories(from: SQLiteDatabase): MutableMap<Int, Long> {
        val categories = mutableMapOf<Int, Long>()
        try {
            for (label in ClassicLabel.query(from)) {
                logMessage("Importing category $label")
                runLogged {
                    categories[label.id] =
                        database.subjectDao().insertSubjectWithId(MSubject(name = label.name))
                }
            }
        } catch (e: Exception) {
            logException(e)
        }
        return categories
    }

    // Same pattern as importCategories: each legacy collection becomes a new collection, keyed by
    // its old id. Failed inserts are absent from the map.
    private suspend fun importCollections(from: SQLiteDatabase): MutableMap<Int, Long> {
        val collections = mutableMapOf<Int, Long>()
        try {
            for (collection in ClassicCollection.query(from)) {
                logMessage("Importing collection $collection")
                runLogged {
                    collections[collection.id] =
                        database.collectionDao()
                            .insert(MCollection(name = collection.name))
                }
            }
        } catch (e: Exception) {
            logException(e)
        }
        return collections
    }

    // Prefers the cover file recorded by the legacy app and falls back to the cover embedded in
    // the opened publication. The result is null when neither yields a saved file.
    internal suspend fun importCover(
        book: ClassicBook,
        pub: Publication?,
        identifier: String
    ): String? {
        return coverFromBookFile(book, identifier) ?: coverFromPublication(pub, identifier)
    }

    // Returns null when the book has no cover, when its href is not a file URI, or when the helper
    // fails. Exceptions here are not logged.
    private suspend fun coverFromBookFile(book: ClassicBook, identifier: String): String? {
        return try {
            val coverHref = book.cover ?: return null

            val file = File(URI(coverHref))
            LibraryIOUtilities.importBookCoverToLibrary(identifier, file, appContext)?.path
        } catch (e: Exception) {
            null
        }
    }

    // Renders the publication's cover bitmap and saves it under the identifier. A null
    // publication, a missing cover or any exception gives null.
    private suspend fun coverFromPublication(pub: Publication?, identifier: String): String? {
        try {
            val cover = pub?.cover() ?: return null
            return LibraryIOUtilities.saveCoverBitmap(identifier, cover, appContext)?.path
        } catch (e: Exception) {
        }
        return null
    }

    // Column, table and file names of the legacy SQLite schema, shared by all the row readers
    // below.
    companion object Reader {

        private const val HIGHLIGHTS_TYPE = "highlights_type"
        private const val DATA = "_data"
        private const val ID = "_id"
        private const val IS_BOOKMARK = "isbookmark"
        private const val LABEL_ID = "label_id"
        private const val LAST_DATE = "last_date"
        private const val LAST_POSITION = "last_position"
        private const val MIME_TYPE = "mimetype"
        private const val NAME = "name"
        private const val NOTE = "note"
        private const val ADOBE_PAGE = "adobe_page"
        private const val PUBLISHER = "publisher"
        private const val RATING = "rating"
        private const val IS_SAMPLE = "is_sample"
        private const val THUMB_COVER = "_thumb_cover"
        private const val TITLE = "title"
        private const val ABSOLUTE_POSITION = "absolute_position"
        private const val MODIFIED_DATE = "modified_date"
        private const val URL = "url"

        private const val CATALOG_DB = "catalog.db"
        private const val LIBRARY_DB = "library.db"

        private const val BOOKMARKS = "bookmarks"
        private const val BOOKS = "books"
        private const val CATALOG_ENTRIES = "catalogEntries"
        private const val COLLECTIONS = "collections"
        private const val COLLECTION_ASSOCIATIONS = "collectionassociations"
        private const val LABELS = "labels"
        private const val LABEL_ASSOCIATIONS = "labelassociations"

        private const val ADOBE_END_BOOKMARK = "adobe_end_bookmark"
        private const val ADOBE_BOOKMARK = "adobe_bookmark"
        private const val AUTHOR = "author"
        private const val BOOK_ID = "book_id"
        private const val CHAPTER = "chapter"
        private const val COLLECTION_ID = "collection_id"
        private const val COVER = "_cover"
        private const val CREATED_DATE = "created_date"
        private const val DESCRIPTION = "description"
        private const val EXPIRATION = "expiration"
        private const val IS_FINISHED = "isfinished"
        private const val HIGHLIGHTS_COLOR = "highlights_color"

    }


    // Base reader for one legacy table, querying only the listed columns. Subclasses implement
    // readRow and return null to skip a row that lacks required data.
    abstract class ClassicTable<T>(val table: String, val columns: List<String>) {

        protected fun Cursor.nullableString(name: String): String? {
            // getColumnIndexOrThrow throws if the name is absent from the query's columns. Every
            // name a readRow reads must therefore appear in that table's columns list.
            val pos = getColumnIndexOrThrow(name)
            return if (isNull(pos)) null else getString(pos)
        }

        protected fun Cursor.nullableInt(name: String): Int? {
            val pos = getColumnIndexOrThrow(name)
            return if (isNull(pos)) null else getInt(pos)
        }

        protected fun Cursor.nullableDouble(name: String): Double? {
            val pos = getColumnIndexOrThrow(name)
            return if (isNull(pos)) null else getDouble(pos)
        }


        /**
         * Treats blank text the same as NULL, so "  " gives null.
         */
        protected fun Cursor.nonBlankString(name: String): String? {
            return nullableString(name)?.takeIf { it.isNotBlank() }
        }

        /**
         * Reads the first row whose _id equals id. A readRow error is logged and gives null, and
         * `use` closes the cursor in every case.
         */
        fun findById(db: SQLiteDatabase, id: Int): T? {
            val cursor = db.query(table, columns.toTypedArray(), "$ID = ?", arrayOf("$id"), null, null, null)
            return cursor.use {
                if (!it.moveToFirst()) null else {
                    try {
                        readRow(db, it)
                    } catch (e: Exception) {
                        Timber.e(e)
                        null
                    }
                }
            }
        }

        /**
         * Returns every row readRow accepts. Rows that give null or throw are skipped after
         * logging. The arguments are bound as strings, e.g. bookId 7 becomes "7".
         */
        fun query(db: SQLiteDatabase, selection: String? = null, vararg selectionArgs: Any): List<T> {
            val items = mutableListOf<T>()
            // This shadows the vararg parameter with its string form, which is what
            // SQLiteDatabase.query expects.
            val selectionArgs = selectionArgs.map { "${it}" }.toTypedArray()
            val cursor = db.query(table, columns.toTypedArray(), selection, selectionArgs, null, null, null)
            cursor.use {
                while (it.moveToNext()) {
                    try {
                        readRow(db, it)?.let { item -> items.add(item) }
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                }
            }
            return items
        }

        abstract fun readRow(db: SQLiteDatabase, cursor: Cursor): T?

    }

    data class ClassicCatalog(
        val title: String,
        val description: String?,
        val url: String
    ) {

        companion object CatalogReader : ClassicTable<ClassicCatalog>(
            CATALOG_ENTRIES,
            listOf(
                TITLE,
                DESCRIPTION,
                URL
            )
        ) {

            override fun readRow(db: SQLiteDatabase, cursor: Cursor): ClassicCatalog? {

                val title = cursor.nonBlankString(TITLE)
                    ?: return null

                val description = cursor.nonBlankString(DESCRIPTION)
                val url = cursor.nullableString(URL)
                    ?: return null

                if (!URLUtil.isNetworkUrl(url)) return null

                return ClassicCatalog(title, description, url)
            }
        }
    }

    data class ClassicCollection(
        val id: Int,
        val name: String
    ) {

        companion object CollectionReader : ClassicTable<ClassicCollection>(
            COLLECTIONS,
            listOf(
                ID,
                NAME
            )
        ) {

            fun idsForBook(db: SQLiteDatabase, bookId: Int): List<Int> {
                return db.queryIds(COLLECTION_ASSOCIATIONS, COLLECTION_ID, BOOK_ID, bookId)
            }

            /**
             * Rows without an id or a non-blank name are skipped, so they never enter the
             * collection id map.
             */
            override fun readRow(db: SQLiteDatabase, cursor: Cursor): ClassicCollection? {

                val id = cursor.nullableInt(ID)
                    ?: return null

                val name = cursor.nonBlankString(NAME)
                    ?: return null

                return ClassicCollection(id, name)
            }
        }
    }

    data class ClassicLabel(
        val id: Int,
        val name: String
    ) {

        companion object LabelReader : ClassicTable<ClassicLabel>(
            LABELS,
            listOf(
                ID,
                NAME
            )
        ) {

            fun idsForBook(db: SQLiteDatabase, bookId: Int): List<Int> {
                return db.queryIds(LABEL_ASSOCIATIONS, LABEL_ID, BOOK_ID, bookId)
            }

            /**
             * Same rules as collections: an id and a non-blank name are both required.
             */
            override fun readRow(db: SQLiteDatabase, cursor: Cursor): ClassicLabel? {

                val id = cursor.nullableInt(ID)
                    ?: return null

                val name = cursor.nonBlankString(NAME)
                    ?: return null

                return ClassicLabel(id, name)
            }
        }

    }

    // A legacy bookmark or annotation row. The Adobe location strings locate it in the book, and
    // highlightType is non-null only for highlights.
    data class ClassicBookmark(
        val id: Int,
        val isBookmark: Boolean,
        val title: String?,
        val note: String?,
        val chapter: String?,
        val position: Int?,
        val totalProgression: Double?,
        val adobeStart: String?,
        val adobeEnd: String?,
        val highlightType: ClassicHighlightType?,
        val highlightColor: Int?,
        val created: Date?,
        val updated: Date?
    ) {

        /**
         * The legacy highlight style. fromValue maps 1 to UNDERLINE and any other value, e.g. 0 or
         * 2, to HIGHLIGHT.
         */
        enum class ClassicHighlightType {
            HIGHLIGHT,
            UNDERLINE;

            fun annotationKind(): Annotation.Kind {
                return when (this) {
                    HIGHLIGHT -> Annotation.Kind.HIGHLIGHT
                    UNDERLINE -> Annotation.Kind.UNDERLINE
                }
            }

            companion object {
                fun fromValue(type: Int): ClassicHighlightType {
                    return when (type) {
                        1 -> UNDERLINE
                        else -> HIGHLIGHT
                    }
                }
            }
        }

        private fun hasHighlightType(): Boolean {
            return highlightType != null
        }

        /**
         * Locations containing "#pdfloc" are treated as PDF positions. Any other value, or no
         * value at all, is treated as a resource href with a fragment.
         */
        private fun isPdfLocation(): Boolean {
            return adobeStart?.contains("#pdfloc") ?: false
        }

        /**
         * Builds a locator from the Adobe start location, or returns null when the start is
         * missing or yields no href. For PDFs the href is the first reading-order item; otherwise
         * it is the text before "#" with a leading "/", e.g. "OPS/c1.xhtml#x" becomes
         * "/OPS/c1.xhtml".
         */
        suspend fun toLocator(pub: Publication?): Locator? {
            val adobeStart = adobeStart ?: return null
            val resourceHref = if (isPdfLocation()) {
                pub?.readingOrder?.firstOrNull()?.href
            } else {
                adobeStart.substringBefore("#").takeIf { it.isNotBlank() }?.addPrefix("/")
            } ?: return null

            val resourceIndex = pub?.readingOrder?.indexOfFirstWithHref(resourceHref)
            // When the publication contains the href, the locator starts from its reading-order
            // link and inherits that link's type and title. Otherwise it is a bare locator with an
            // empty type.
            var locator =
                if (pub != null && resourceIndex != null)
                    pub.readingOrder[resourceIndex].toLocator()
                else
                    Locator(
                        href = resourceHref,
                        type = ""
                    )

            var subtitle = locator.title
            var text = locator.text
            // For highlights the legacy title is the highlighted text. For plain bookmarks it
            // replaces the locator title when present.
            if (hasHighlightType())
                text = Locator.Text(highlight = title)
            else
                subtitle = title ?: subtitle

            var fragments = locator.locations.fragments
            // For PDFs a page fragment is put first. position is already shifted by readRow, so a
            // stored adobe_page of 4 gives "page=5".
            if (isPdfLocation() && position != null) {
                fragments = fragments.toMutableList()
                fragments.add(0, "page=$position")
            }
            val positions = if (isPdfLocation()) position else null
            val resourceProgression = findResourceProgression(pub, resourceIndex)

            // The raw Adobe start and end strings are kept in otherLocations, and a missing end is
            // stored as "".
            locator = locator.copy(
                title = subtitle,
                text = text,
                locations = locator.locations.copy(
                    fragments = fragments,
                    progression = resourceProgression,
                    position = positions,
                    totalProgression = totalProgression,
                    otherLocations = mapOf(
                        "adobeStart" to adobeStart,
                        "adobeEnd" to (adobeEnd ?: ""),
                    )
                )
            )
            return locator
        }

        /**
         * Turns the book-wide totalProgression into progression within the resource, using where
         * this resource and the next one start. Example: the resource starts at 0.2, the next
         * starts at 0.5, and totalProgression is 0.35, giving 0.15 / 0.3 = 0.5. Values before the
         * start clamp to 0.0, and values past the end clamp to 1.0.
         */
        private suspend fun findResourceProgression(
            pub: Publication?,
            readingOrderIndex: Int?
        ): Double? {
            // A PDF has a single resource, so book-wide and resource progression are the same.
            if (isPdfLocation())
                return totalProgression

            if (pub == null || readingOrderIndex == null)
                return null

            val totalProgression = totalProgression ?: return null
            val positionsByReadingOrder = pub.positionsByReadingOrder()
            val startPosition = positionsByReadingOrder[readingOrderIndex].firstOrNull()

            val startTotalProgression = startPosition?.locations?.totalProgression
                ?: return null

            val endPosition = positionsByReadingOrder.getOrNull(readingOrderIndex + 1)?.firstOrNull()
            // The last resource has no successor, so its end is taken as 1.0.
            val endTotalProgression = endPosition?.locations?.totalProgression ?: 1.0

            return when {
                totalProgression <= startTotalProgression -> 0.0
                totalProgression >= endTotalProgression -> 1.0
                else -> (totalProgression - startTotalProgression) / (endTotalProgression - startTotalProgression)
            }
        }

        companion object BookmarkReader : ClassicTable<ClassicBookmark>(
            BOOKMARKS,
            listOf(
                ID,
                IS_BOOKMARK,
                TITLE,
                NOTE,
                CHAPTER,
                ADOBE_PAGE,
                ABSOLUTE_POSITION,
                ADOBE_BOOKMARK,
                ADOBE_END_BOOKMARK,
                HIGHLIGHTS_TYPE,
                HIGHLIGHTS_COLOR,
                CREATED_DATE,
                MODIFIED_DATE,
            )
        ) {

            /**
             * Returns only rows flagged isbookmark = 1 for this book id.
             */
            fun forBook(db: SQLiteDatabase, bookId: Int): List<ClassicBookmark> {
                return query(db, "$BOOK_ID = ? AND $IS_BOOKMARK = 1", bookId)
            }

            override fun readRow(db: SQLiteDatabase, cursor: Cursor): ClassicBookmark? {
                val id = cursor.nullableInt(ID) ?: return null
                val isBookmark = cursor.readBoolean(cursor.getColumnIndexOrThrow(IS_BOOKMARK))
                val title = cursor.nonBlankString(TITLE)
                val note = cursor.nonBlankString(NOTE)
                val chapter = cursor.nonBlankString(CHAPTER)
                // The stored page is shifted by one, so 4 becomes 5. This is the value used for
                // the PDF page fragment and position.
                val position = cursor.nullableInt(ADOBE_PAGE)?.let { it + 1 }
                val totalProgression = cursor.nullableDouble(ABSOLUTE_POSITION)
                val adobeStart = cursor.nonBlankString(ADOBE_BOOKMARK)
                val adobeEnd = cursor.nonBlankString(ADOBE_END_BOOKMARK)
                val highlightType = cursor.nullableInt(HIGHLIGHTS_TYPE)?.let {
                    ClassicHighlightType.fromValue(it)
                }
                val highlightColor = cursor.nullableInt(HIGHLIGHTS_COLOR)
                val created = cursor.readDate(cursor.getColumnIndexOrThrow(CREATED_DATE))
                val updated = cursor.readDate(cursor.getColumnIndexOrThrow(MODIFIED_DATE))

                return ClassicBookmark(
                    id,
                    isBookmark,
                    title,
                    note,
                    chapter,
                    position,
                    totalProgression,
                    adobeStart,
                    adobeEnd,
                    highlightType,
                    highlightColor,
                    created,
                    updated
                )
            }
        }
    }

    // A legacy book row. Its collection and label ids, current bookmark and bookmarks are all
    // loaded while the row is read.
    data class ClassicBook(
        val id: Int,
        val title: String,
        val author: String?,
        val publisher: String?,
        val href: String,
        val type: String?,
        val cover: String?,
        val thumbCover: String?,
        val rating: Int?,
        val isFinished: Boolean,
        val isSample: Boolean,
        val expiration: Date?,
        val created: Date?,
        val updated: Date?,

        val collectionIds: List<Int>,
        val labelIds: List<Int>,

        val currentBookmark: ClassicBookmark?,
        val bookmarks: List<ClassicBookmark>

    ) {
        companion object BookReader : ClassicTable<ClassicBook>(
            BOOKS,
            listOf(
                ID,
                TITLE,
                AUTHOR,
                PUBLISHER,
                DATA,
                MIME_TYPE,
                COVER,
                THUMB_COVER,
                RATING,
                IS_FINISHED,
                IS_SAMPLE,
                EXPIRATION,
                CREATED_DATE,
                LAST_DATE,
                LAST_POSITION
            )
        ) {

            /**
             * id, title and _data are required, and anything else may be null. Each accepted row
             * triggers up to four more queries on the same database.
             */
            override fun readRow(db: SQLiteDatabase, cursor: Cursor): ClassicBook? {

                val id = cursor.nullableInt(ID)
                    ?: return null

                // last_position holds the _id of a bookmarks row, which is looked up below as
                // currentBookmark.
                val lastPosition = cursor.nullableInt(LAST_POSITION)
                val title = cursor.nonBlankString(TITLE)
                    ?: return null
                val author = cursor.nonBlankString(AUTHOR)
                val publisher = cursor.nonBlankString(PUBLISHER)
                val href = cursor.nonBlankString(DATA)
                    ?: return null

                val type = cursor.nonBlankString(MIME_TYPE)
                val cover = cursor.nonBlankString(COVER)
                val thumbCover = cursor.nonBlankString(THUMB_COVER)
                val rating = cursor.nullableInt(RATING)
                val isFinished = cursor.readBoolean(cursor.getColumnIndexOrThrow(IS_FINISHED))
                val isSample = cursor.readBoolean(cursor.getColumnIndexOrThrow(IS_SAMPLE))
                val expiration = cursor.readDate(cursor.getColumnIndexOrThrow(EXPIRATION))
                val created = cursor.readDate(cursor.getColumnIndexOrThrow(CREATED_DATE))
                // The book's updated date comes from last_date, not from modified_date.
                val updated = cursor.readDate(cursor.getColumnIndexOrThrow(LAST_DATE))

                val collectionIds = ClassicCollection.idsForBook(db, id)
                val labelIds = ClassicLabel.idsForBook(db, id)
                val currentBookmark = lastPosition?.let { ClassicBookmark.findById(db, it) }
                val bookmarks = ClassicBookmark.forBook(db, id)

                return ClassicBook(
                    id,
                    title,
                    author,
                    publisher,
                    href,
                    type,
                    cover,
                    thumbCover,
                    rating,
                    isFinished,
                    isSample,
                    expiration,
                    created,
                    updated,
                    collectionIds,
                    labelIds,
                    currentBookmark,
                    bookmarks
                )
            }
        }
    }
}
