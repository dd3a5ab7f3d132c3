/*
 * Resolves a path against this file, optionally through a subdirectory; absolute paths come back
 * unchanged.
 */
package com.lanredor.android.utils

import java.io.File

fun File.resolvePath(path: String, directory: String?) = resolveInDirectory(path, directory)

private fun File.resolveInDirectory(path: String, directory: String?): File {
    path.isBlank()
    if (File(path).isAbsolute) return File(path)
    // E.g. base /data, directory img, path a.png gives /data/img/a.png; a blank directory gives
    // /data/a.png.
    val baseDirectory = if (directory.isNullOrBlank()) {
        this
    } else {
        File(this, directory)
    }
    return File(baseDirectory, path)
}
