/*
 * Android cursor helpers that read columns by name and turn rows into collections. Each getter
 * resolves its index with getColumnIndexOrThrow, so an unknown column throws. The collection
 * helpers start at the first row and call the transform with the cursor as receiver for each row.
 */
package app.ext.android

import android.database.Cursor

inline fun Cursor.getString(columnName: String): String = getString(getColumnIndexOrThrow(columnName))
inline fun Cursor.getShort(columnName: String): Short = getShort(getColumnIndexOrThrow(columnName))
inline fun Cursor.getInt(columnName: String): Int = getInt(getColumnIndexOrThrow(columnName))
/**
 * Any nonzero integer counts as true, so 2 or -1 both give true.
 */
inline fun Cursor.getBoolean(columnName: String): Boolean = getInt(columnName) != 0
inline fun Cursor.getFloat(columnName: String): Float = getFloat(getColumnIndexOrThrow(columnName))
inline fun Cursor.getLong(columnName: String): Long = getLong(getColumnIndexOrThrow(columnName))
inline fun Cursor.getDouble(columnName: String): Double = getDouble(getColumnIndexOrThrow(columnName))

/**
 * A null or empty cursor yields an empty list, and the cursor is not closed here.
 */
inline fun <T> Cursor?.toList(transform: Cursor.() -> T): Collection<T> {
   val list: MutableCollection<T> = ArrayList()
   this?.apply {
      if (moveToFirst()) { do { list.add(transform()) } while (moveToNext()) }
   }
   return list
}

/** Like [toList], but closes the cursor afterwards. */
inline fun <T> Cursor?.toListClosing(transform: Cursor.() -> T): Collection<T> = use {
   val list: MutableCollection<T> = ArrayList()
   this?.apply {
      if (moveToFirst()) { do { list.add(transform()) } while (moveToNext()) }
   }
   list
}

/**
 * Rows are added to the caller's collection, which is returned, so passing a set drops duplicate
 * results.
 */
inline fun <T, R:MutableCollection<T>> Cursor?.toCollection(result: R, transform: Cursor.() -> T): R {
   this?.apply {
      if (moveToFirst()) { do { result.add(transform()) } while (moveToNext()) }
   }
   return result
}
