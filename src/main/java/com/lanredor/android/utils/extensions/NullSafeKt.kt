package com.lanredor.android.utils.extensions

/**
 * Safely calls closures in the event that all values are non-null.
 */
fun <A, B, C, R> letIfNotNull3(a: A?, b: B?, c: C?, closure: (A, B, C) -> R): R? {
  // A null result here cannot be told apart from a closure that returned null.
  return if (a != null && b != null && c != null) closure(a, b, c) else null
}

/**
 * Safely calls closures in the event that all values are non-null.
 */
fun <A, B, R> letIfNotNull(a: A?, b: B?, closure: (A, B) -> R): R? {
  // A null result here cannot be told apart from a closure that returned null.
  return if (a != null && b != null) closure(a, b) else null
}
