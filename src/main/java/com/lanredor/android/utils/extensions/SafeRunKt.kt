package com.lanredor.android.utils.extensions

/**
 * Runs the given [action] and returns its result or `null` if an exception is thrown.
 */
fun <T> runSafely(action: () -> T): T? {
  // Only Exception subclasses are caught; Errors still propagate to the caller.
  return try {
    action()
  } catch (e: Exception) {
    n.a.b.f(e)
    null
  }
}
