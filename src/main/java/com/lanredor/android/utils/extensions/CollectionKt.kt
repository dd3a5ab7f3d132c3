package com.lanredor.android.utils.extensions

/**
 * Returns `true` when a non-null element matches the [predicate].
 */
fun <E> Collection<E>.containsMatching(predicate: (E) -> Boolean): Boolean {
  for (element in this) {
    if (predicate(element)) {
      // The first match decides: a null match returns false even if a later non-null element would
      // match.
      return element != null
    }
  }

  return false
}
