/*
 * Extensions that read nullable SQLite values into Kotlin types and collect linked ids from a join
 * table, turning nulls and read failures into null, false or skipped rows.
 */
package com.lanredor.android.utils.migrator.classic

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.util.Date
import timber.log.Timber

object CursorHelpers {
    fun Cursor.readBoolean(index: Int): Boolean {
        // A null or a value of zero or below reads as false.
        return !isNull(index) && getInt(index) > 0
    }

    fun Cursor.readDate(index: Int): Date? {
        return if (isNull(index)) {
            null
        } else {
            try {
                // Date takes the stored long as milliseconds since the epoch; a failed read gives
                // null.
                Date(getLong(index))
            } catch (e: Exception) {
                null
            }
        }
    }

    fun SQLiteDatabase.queryIds(
        table: String,
        toIdColumn: String,
        fromIdColumn: String,
        from: Int
    ): List<Int> {
        val ids = mutableListOf<Int>()
        // Returns every non-null toIdColumn value whose fromIdColumn matches from, which is bound
        // as a string argument.
        val cursor = query(
            table,
            arrayOf(toIdColumn),
            "$fromIdColumn = ?",
            arrayOf(from.toString()),
            null, null, null
        )
        while (cursor.moveToNext()) {
            // A failing row is logged and skipped, so the remaining rows are still read.
            try {
                val index = cursor.getColumnIndexOrThrow(toIdColumn)
                val value = if (cursor.isNull(index)) null else cursor.getInt(index)
                value?.let(ids::add)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
        cursor.close()
        return ids
    }

}
