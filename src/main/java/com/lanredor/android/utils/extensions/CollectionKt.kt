package com.lanredor.android.utils.extensions

/**
 * Returns `true` when a non-null element matches the [predicate].
 */
fun <E> Collection<E>.containsMatching(predicate: (E) -> Boolean): Boolean {
  for (element in this) {
    if (predicate(element) && element != null) {
      // A null match is skipped so that a later non-null element can still match.
      return true
    }
  }

  return false
}
