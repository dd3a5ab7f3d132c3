package com.lanredor.android.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.webkit.URLUtil
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.utils.extensions.moveTo
import com.lanredor.android.utils.media.AudiobookService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.readium.r2.navigator.media.MediaService
import org.readium.r2.shared.publication.filterByRel
import org.readium.r2.shared.util.mediatype.MediaType
import timber.log.Timber

/**
 * Deletes and imports library files on Dispatchers.IO, so callers may invoke these from the main
 * thread.
 */
object LibraryIOUtilities {

    /**
     * Deletes the given book
     * @param book to delete
     * @return whether the cover file was deleted, or null if there is no cover or deleting it failed
     */
    suspend fun deleteBook(
        book: MPublication,
        context: Context
    ) : Boolean? = withContext(Dispatchers.IO) {
        // Records the book in crash reports, so a later crash can be traced back to this deletion.
        FirebaseCrashlytics.getInstance().log("LibraryIOUtilities.deleteBook(id = ${book.id}, title = ${book.title})")
        // Stop media playback
        val navigator = MediaService.connect(context, AudiobookService::class.java).currentNavigator.value
        navigator?.takeIf { it.publicationId == book.id.toString() }?.stop()
        // Delete book related data stored in database
        val database = CantookDatabase.getDatabase(context)
        // Link rows and orphaned contributors are removed in one transaction, so a failure leaves
        // neither half done.
        database.runInTransaction {
            // Read before the delete, which cascades to this book's contributor links.
            val contributors = database.publicationContributorDao().findContributorsOfPublication(book.id)
            // Must run before the check below; otherwise this book's own links would keep every
            // one of its contributors alive.
            database.publicationDao().deletePublication(book)
            contributors.forEach {
                // A contributor is dropped only when no other publication still references it.
                val canDeleteContributor = database.publicationDao().findByContributorId(it.id).isEmpty()
                if (canDeleteContributor) {
                    database.contributorDao().delete(it)
                }
            }
        }
        // Delete book media files
        val filesToDelete = mutableListOf(File(book.href))
        val linksToDelete = book.extras.links.filterByRel("alternate")
        // Network URLs are skipped because they have no local file to delete.
        filesToDelete += linksToDelete.filter { !URLUtil.isNetworkUrl(it.href) }.map { File(it.href) }
        val fileStorage = FileStorage(context)
        filesToDelete.forEach {
            // Each file has its own try, so one failure doesn't stop the rest being deleted.
            try {
                // Files outside app storage are left in place.
                if (fileStorage.isAppFilePath(it)) {
                    it.delete()
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
        try {
            // The block's value: true or false from File.delete, or null when there is no cover.
            book.cover?.let { File(it).delete() }
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    /**
     * Saves the cover bitmap as a PNG file for the given publication
     * @param cover to save
     * @return the saved file, or null if saving failed
     */
    suspend fun saveCoverBitmap(
        publicationIdentifier: String,
        cover: Bitmap,
        context: Context
    ) : File? = withContext(Dispatchers.IO) {
        publicationIdentifier.isBlank()
        return@withContext try {
            val coverFile = FileStorage(context).createWritableCoverFileForIdentifier(publicationIdentifier)
            // `use` closes the stream even if compress throws; a false from compress gives null.
            // PNG is lossless, so the quality 100 is ignored.
            FileOutputStream(coverFile).use { out ->
                if (cover.compress(Bitmap.CompressFormat.PNG, 100, out)) coverFile else null
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Saves the book cover at an existing directory
     * @param coverFile (bitmap) that needs to be saved
     * @return the saved file
     */
    suspend fun importBookCoverToLibrary(
        publicationIdentifier: String,
        coverFile: File,
        context: Context
    ) : File? = withContext(Dispatchers.IO) {
        return@withContext try {
            // An undecodable file gives null here, which fails the non-null Bitmap parameter check
            // and ends in the catch below.
            val bitmap = BitmapFactory.decodeFile(coverFile.path)
            saveCoverBitmap(publicationIdentifier, bitmap, context)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Saves a book file at an existing directory
     * @param file that needs to be saved
     * @param mediaType of the file that determines the file extension
     * @param copy If true then the book file is copied into the app directory,
     * else the file is moved into the app directory
     * @return the saved file
     */
    suspend fun importBookToLibrary(
        file: File,
        mediaType: MediaType,
        context: Context,
        copy: Boolean = true
    ) : File = withContext(Dispatchers.IO) {
        val ext = mediaType.fileExtension
        val fileStorage = FileStorage(context)
        // Keeps the source base name but takes the extension from the media type, e.g. "book.zip"
        // with EPUB becomes "book.epub".
        val name = "${file.nameWithoutExtension}.${ext}"
        val outputFile = fileStorage.createWritablePublicationFile(name)
        // Copying a file onto itself with overwrite would delete the target first and lose the
        // book, so the step is skipped.
        if (file.absolutePath != outputFile.absolutePath) {
            // Overwrites any existing publication file with the same name.
            if (copy) file.copyTo(outputFile, overwrite = true) else file.moveTo(outputFile)
        }
        return@withContext outputFile
    }
}
