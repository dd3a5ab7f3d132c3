/*
 * Migrates one classic book into the database. The book file is opened with Readium to read its
 * identifier and first language, falling back to the file path when opening fails or the
 * identifier is blank. A publication row with that identifier is reused if present; otherwise a
 * new row is inserted with cover, dates, progression and rating. The row id then links the book to
 * collections, subjects and its author, and importBookmarks stores location, bookmarks and
 * highlights. The opened publication stays open until bookmark import is done, because locators
 * are built from it.
 */
package com.lanredor.android.utils.migrator.classic

import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Annotation
import com.lanredor.android.data.database.bean.Bookmark
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.MPublicationCollection
import com.lanredor.android.data.database.bean.MPublicationSubject
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.util.mediatype.MediaType
import java.io.File
import java.util.Date

/**
 * collections and categories map classic ids to ids of rows already created in the new database.
 */
internal suspend fun AldikoClassicMigrator.importBookCoroutine(
    file: File,
    mediaType: MediaType,
    book: AldikoClassicMigrator.ClassicBook,
    db: CantookDatabase,
    collections: Map<Int, Long>,
    categories: Map<Int, Long>
) {

    // The path stays the identifier whenever Readium cannot open the file or reports a blank
    // identifier.
    var publicationIdentifier = file.path
    var shortLang: String? = null

    logMessage("Open file with Readium: ${file.path}")
    // A failed open is only logged and gives null, so the book is still imported without metadata
    // or locators.
    val publication = readiumService.open(FileAsset(file, mediaType), allowUserInteraction = false)
        .onFailure {
            logException(it)
        }
        .getOrNull()

    if (publication != null) {
        if (!publication.metadata.identifier.isNullOrBlank()) {
            publicationIdentifier = publication.metadata.identifier!!
        }
        shortLang = publication.metadata.languages.firstOrNull()
    }

    // An existing row is reused as is; none of its fields are updated from the classic book.
    val pub = db.publicationDao().getByIdentifier(publicationIdentifier)
    val publicationId = if (pub != null) {
        logMessage("Found existing publication $pub")
        pub.id
    } else {
        val coverPath = importCover(book, publication, publicationIdentifier)

        // Missing dates default to now and missing progression to 0.0; the rating is divided by 5,
        // so a classic rating of 4 becomes 0.8.
        val p = MPublication(
            0,
            book.created ?: Date(),
            book.updated ?: Date(),
            publicationIdentifier,
            book.title,
            book.title,
            shortLang,
            file.path,
            mediaType.toString(),
            coverPath,
            finished = book.isFinished,
            progression = book.currentBookmark?.totalProgression ?: 0.0,
            rating = book.rating?.let { it / 5.0 }
        )

        logMessage("Insert publication $p")
        // The insert returns a Long row id, narrowed to Int for the link tables.
        db.publicationDao().insertPublication(p).toInt()
    }

    // Classic collection ids with no entry in the map are dropped, and an empty result skips the
    // insert.
    book.collectionIds.mapNotNull { id ->
        val collectionId = collections[id] ?: return@mapNotNull null
        MPublicationCollection(publication_id = publicationId, collection_id = collectionId.toInt())
    }.also {
        if (it.isNotEmpty()) {
            try {
                db.publicationCollectionDao().insertAll(it)
            } catch (e: Exception) {
                logException(e)
            }
        }
    }

    // Labels follow the same rule, becoming subject links only when the category map has them.
    book.labelIds.mapNotNull { id ->
        val categoryId = categories[id] ?: return@mapNotNull null
        MPublicationSubject(publication_id = publicationId, subject_id = categoryId.toInt())
    }.also {
        if (it.isNotEmpty()) {
            try {
                db.publicationSubjectDao().insertAssociations(it)
            } catch (e: Exception) {
                logException(e)
            }
        }
    }

    importContributor(
        pubId = publicationId,
        name = book.author,
        role = "aut"
    )

    // Must run before close, since locators for the current position and bookmarks are derived
    // from the publication.
    importBookmarks(book, publication, publicationId, db)

    publication?.close()
}

/** Imports the book's current location, bookmarks and highlights for [publicationId]. */
internal suspend fun AldikoClassicMigrator.importBookmarks(
    book: AldikoClassicMigrator.ClassicBook,
    publication: Publication?,
    publicationId: Int,
    db: CantookDatabase
) {
    // The current location is only stored when the publication was opened.
    if (publication != null) {
        book.currentBookmark?.toLocator(publication)?.let {
            logMessage("Set current bookmark for $publicationId: $it")
            try {
                db.publicationDao().setCurrentLocation(
                    publicationId,
                    it
                )
            } catch (e: Exception) {
                logException(e)
            }
        }
    }

    book.bookmarks.forEach { bookmark ->
        logMessage("Import bookmark/annotation $bookmark")
        // Bookmarks that cannot be turned into a locator are skipped.
        val locator = bookmark.toLocator(publication) ?: return@forEach
        try {
            // A bookmark with no highlight kind is stored as a plain bookmark, otherwise as an
            // annotation.
            val kind = bookmark.highlightType?.annotationKind()
            if (kind == null) {
                val b = Bookmark.fromLocator(locator, publicationId).apply {
                    // Classic timestamps win when present; otherwise the defaults set by
                    // fromLocator are kept.
                    created = bookmark.created ?: created
                    updated = bookmark.updated ?: updated
                }

                logMessage("Insert bookmark $b")
                db.bookmarkDao().insert(b)
            } else {
                val a =
                    Annotation.fromLocator(locator, kind, publicationId)
                        .apply {
                            created = bookmark.created ?: created
                            updated = bookmark.updated ?: updated
                            color = bookmark.highlightColor?.let {
                                // Masking keeps the low 24 bits and drops alpha, so 0xFFFF0000
                                // becomes "#FF0000".
                                String.format("#%06X", 0xFFFFFF and it.toInt())
                            }
                            note = bookmark.note
                        }

                logMessage("Insert annotation $a")
                db.annotationDao().insert(a)
            }
        } catch (e: Exception) {
            // A failed insert is logged and the loop goes on with the next bookmark.
            logException(e)
        }
    }

}
