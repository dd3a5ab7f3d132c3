package com.lanredor.android.utils.extensions

import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Returns `true` if this file is a parent directory of [other].
 */
fun File.isParentOf(other: File): Boolean {
  var first = canonicalFile
  // Starting from the parent means a file is never its own parent; canonical paths resolve
  // symlinks and "..".
  var second = other.canonicalFile.parentFile
  while (second != null) {
    if (second == first) {
      return true
    }
    second = second.parentFile
  }

  return false
}

/**
 * Move a file to a new location and overwrite files if necessary.
 */
fun File.moveTo(target: File, overwrite: Boolean = false): File {
  // Without overwrite, an existing target always aborts before anything is moved.
  if (target.exists()) {
    if (!overwrite) {
      throw FileAlreadyExistsException(this, target, "The destination file already exists.")
    } else if (!target.delete()) {
      throw FileAlreadyExistsException(this, target, "Tried to overwrite the destination, but failed to delete it.")
    }
  }

  // A false return from renameTo is turned into an exception so one copy fallback handles both
  // kinds of failure.
  try {
    if (!this.renameTo(target)) {
      throw IOException("Couldn't rename ${this} to ${target}")
    }
  } catch (e: Exception) {
    // Unable to rename the file? Try to copy it.
    copyTo(target, true)
    // A failed delete is only reported, so both the copy and the source may remain.
    try {
      delete()
    } catch (e: Exception) {
      Timber.e(e)
    }
  }

  return target
}

/**
 * Returns this file if it doesn't exist yet, otherwise a file with a numbered suffix whose path
 * doesn't exist yet.
 */
suspend fun File.toUniqueFile(): File {
  return withContext(Dispatchers.IO) {
    if (!exists()) {
      return@withContext this@toUniqueFile
    }
    // For "/a/b.epub", the candidates are "/a/b.epub", "/a/b 1.epub", "/a/b 2.epub" and so on.
    val pathWithoutExtension = File(parentFile, nameWithoutExtension).path
    val extension = this@toUniqueFile.extension.takeIf { it.isNotBlank() }
      ?.let { ".$it" } ?: ""
    // A null count builds the unnumbered name first, so numbering starts at 1.
    var count: Int? = null
    while (true) {
      val newFile = File(pathWithoutExtension + (count?.let { " $it" } ?: "") + extension)
      if (!newFile.exists()) {
        return@withContext newFile
      }
      count = (count ?: 0) + 1
    }
    throw IllegalStateException()
  }
}
