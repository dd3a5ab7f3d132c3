/*
 * Extension helpers for color lookup, null-free directory listing, and copying an InputStream into
 * a file given by File or path.
 */
package com.lanredor.android.utils

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import java.io.File
import java.io.FileFilter
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream

@ColorInt
fun Context.color(@ColorRes id: Int) = ContextCompat.getColor(this, id)


/**
 * A null from listFiles, such as for a non-directory, becomes an empty list.
 */
fun File.listFilesSafely(filter: FileFilter? = null): List<File> =
    (if (filter == null) listFiles() else listFiles(filter))?.toList().orEmpty()


@Throws(FileNotFoundException::class)
fun InputStream.toFile(file: File) {
    return this.toFile(file.path)
}

@Throws(FileNotFoundException::class)
fun InputStream.toFile(path: String) {
    // use closes both streams, the input included, even when copying throws.
    use { input ->
        FileOutputStream(File(path)).use { output ->
            input.copyTo(output)
        }
    }
}
