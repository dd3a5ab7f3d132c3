/*
 * Converts Date to and from whole epoch seconds for Room columns, and exposes the SQLite
 * expression for the current epoch second.
 */
package com.lanredor.android.data.database

import androidx.room.TypeConverter
import java.util.Date

class Converters {
    companion object {
        const val NOW_SQL = "(cast(strftime('%s','now') as int))"
    }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        // Integer division drops milliseconds: 1,500 ms is stored as 1 and read back as 1,000 ms.
        return date?.time?.div(1000)
    }

    @TypeConverter
    fun timestampToDate(value: Long?): Date? {
        return value?.let { Date(it * 1000) }
    }
}
