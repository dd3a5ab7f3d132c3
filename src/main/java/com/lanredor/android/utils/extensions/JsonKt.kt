package com.lanredor.android.utils.extensions

import org.json.JSONArray

/**
 * Map the contents of this JSON array to a list.
 *
 * The [factory] function is called on each element of the array to return an item to be added to
 * the resulting array or `null` if it shouldn't be added.
 */
fun <T> JSONArray?.mapJsonArray(factory: (Any) -> T?): List<T> {
  // A null array gives an empty list.
  val currentValue = this ?: return emptyList()
  val result = mutableListOf<T>()
  0.until(currentValue.length())
    .forEach { index ->
      val value = currentValue.get(index)
      // Null results are dropped, so the list may be shorter than the array; order is kept.
      factory(value)?.also(result::add)
    }
  return result
}
