/*
 * Copies content from a Uri into temporary files and resolves app file locations, preferring the
 * app's external storage when its mount state allows and otherwise falling back to internal
 * storage. Write paths go through writableFileAtPath, which picks the root, places the path under
 * an optional subdirectory and creates parent directories; the cover and publication helpers build
 * on it with their own subdirectory names. Reads try the external root, then the internal one, and
 * return null if the file exists in neither. Storage state is read fresh from the companion on
 * every check, and storage lookups run on Dispatchers.IO.
 */
package com.lanredor.android.utils

import android.content.Context
import android.net.Uri
import android.os.Environment
import com.lanredor.android.utils.extensions.isParentOf
import com.lanredor.android.utils.extensions.toSanitizedFilename
import com.lanredor.android.utils.extensions.toUniqueFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.File
import java.io.InputStream
import java.net.URL

class FileStorage(private val context: Context) {

    /**
     * Returns null when no stream can be opened or when creating or filling the temp file throws;
     * the copy error is logged.
     */
    suspend fun copyToTempFile(uri: Uri): File? = withContext(Dispatchers.IO) {

        var stream: InputStream? = try {
            context.contentResolver.openInputStream(uri)
        } catch (e:Exception) {
            null
        }

        // ContentResolver only opens content, file and android.resource schemes, so other Uris
        // such as http ones fall through to a plain URL stream.
        if (stream == null) {
            stream = try {
                URL(uri.toString()).openStream()
            } catch (e:Exception) {
                null
            }
        }
        return@withContext stream?.let {
            try {
                // The extension comes from the last path segment, so a path ending in "book.epub"
                // gives a temp file ending in ".epub"; a null path gives no suffix.
                val file = createTempFile(uri.path?.let { path -> File(path).extension })
                IOUtilities.copyStreamToFile(it, file)
                file
            } catch (e:Exception) {
                Timber.e(e)
                null
            }
        }
    }

    // Temp file
    fun createTempFile(extension: String? = null): File =
            File.createTempFile(System.currentTimeMillis().toString(), extension?.let { ".$it" })

    // Cache file

    suspend fun createWritableCacheDirectoryWithName(directoryName: String): File = withContext(Dispatchers.IO) {
        // The external cache is used only when media is mounted read-write; otherwise the internal
        // cacheDir is used. mkdirs also returns the directory when it already exists.
        val file = context.externalCacheDir?.takeIf { isExternalStorageWritable }
                ?: context.cacheDir

        File(file, directoryName).apply { mkdirs() }
    }

    // Covers

    suspend fun createWritableCoverFileForIdentifier(identifier: String): File? {
        // The identifier is sanitized before use as a filename, and the result is stored in the
        // covers subdirectory as a PNG.
        val sanitizedIdentifier = identifier.toSanitizedFilename()
        val filename = "$sanitizedIdentifier.png"
        val writableFile = writableFileAtPath(filename, COVERS_DIR_NAME)
        return writableFile.toUniqueFile()
    }

    // Publications

    /**
     * Resolves a writable [File] and ensures its parent
     * directory is created (if not already done).
     */
    suspend fun createWritablePublicationFile(filename: String): File {
        val writableFile = writableFileAtPath(filename, PUBLICATIONS_DIR_NAME)
        return writableFile.toUniqueFile()
    }

    /**
     * True when any external files directory or the internal filesDir is a parent of the file.
     */
    suspend fun isAppFilePath(file: File): Boolean = withContext(Dispatchers.IO) {
        val directories = context.getExternalFilesDirs(null) + context.filesDir
        return@withContext directories.any { it.isParentOf(file) }
    }

    suspend fun isPublicationFile(file: File): Boolean = withContext(Dispatchers.IO) {
        // These are the same roots as in isAppFilePath, narrowed to their publications
        // subdirectory.
        val directories = (context.getExternalFilesDirs(null) + context.filesDir)
                .map { File(it, PUBLICATIONS_DIR_NAME) }
        return@withContext directories.any { it.isParentOf(file) }
    }

    // Writable/Readable

    /**
     * Resolves if it exists a [File] descriptor from [path].
     * [path] can be absolute or relative to the app directory.
     */
    suspend fun readableFileAtPath(path: String, directory: String? = null): File? = withContext(Dispatchers.IO) {
        // The external root is tried only while it is visible, which includes read-only mounts.
        context.getExternalFilesDir(null)?.takeIf { isExternalStorageVisible }?.let {
            val resolvedPath = it.resolvePath(path, directory)
            if (resolvedPath.exists()) return@withContext resolvedPath
        }
        // The internal root is checked even when external storage is visible but lacks the file.
        val fileDirectory = context.filesDir
        val resolvedPath = fileDirectory.resolvePath(path, directory)
        return@withContext if (resolvedPath.exists()) resolvedPath else null
    }

    /**
     * Resolves a writable [File] descriptor from [path], ensuring its parent
     * directory is created (if [createParents] equals to true and if not already done).
     * [path] can be absolute or relative to the app directory.
     */
    suspend fun writableFileAtPath(
            path: String,
            directory: String? = null,
            createParents: Boolean = true
    ): File = withContext(Dispatchers.IO) {
        // External storage is chosen only when it is mounted read-write, so files written while it
        // is read-only go to internal storage and are still found by readableFileAtPath's
        // fallback.
        val dir = context.getExternalFilesDir(null).takeIf { isExternalStorageWritable }
                ?: context.filesDir
        val file = dir.resolvePath(path, directory)
        if (createParents) {
            file.parentFile.mkdirs()
        }
        return@withContext file
    }

    companion object {

        /**
         * These are subdirectory names placed under whichever storage root is resolved.
         */
        private const val COVERS_DIR_NAME = "covers"
        private const val PUBLICATIONS_DIR_NAME = "publications"

        /**
         * Availability of the external storage.
         */
        val isExternalStorageVisible: Boolean
            get() {
                // The state is queried on each access, so the result follows mounts and unmounts.
                val state = Environment.getExternalStorageState()
                return state == Environment.MEDIA_MOUNTED ||
                        state == Environment.MEDIA_MOUNTED_READ_ONLY
            }

        val isExternalStorageWritable: Boolean
            get() = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }
}
