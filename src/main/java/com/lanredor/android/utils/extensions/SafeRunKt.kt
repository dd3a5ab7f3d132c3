package com.lanredor.android.utils.extensions

import timber.log.Timber

/**
 * Runs the given [action] and returns its result or `null` if an exception is thrown.
 */
fun <T> runSafely(action: () -> T): T? {
  // Only Exception subclasses are caught; Errors still propagate to the caller.
  return try {
    action()
  } catch (e: Exception) {
    Timber.e(e)
    null
  }
}
