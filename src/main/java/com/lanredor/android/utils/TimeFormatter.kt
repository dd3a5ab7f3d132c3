package com.lanredor.android.utils

import android.content.Context
import android.icu.text.MeasureFormat
import android.icu.util.Measure
import android.icu.util.MeasureUnit
import android.text.format.DateUtils
import java.text.DateFormat
import java.util.Date

object TimeFormatter {
    /** A book is expired once its expiry date has passed; a book without one never expires. */
    fun isExpired(expires: Date?): Boolean = expires != null && expires.before(Date())

    fun formatDate(date: Date): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date)

    /** Expiry relative to now, e.g. "In 3 days". */
    fun formatExpiry(date: Date, context: Context): String =
        DateUtils.getRelativeTimeSpanString(date.time, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString()

    /** Hours and minutes in the context's language, e.g. "2 hr, 5 min"; seconds only below a minute. */
    fun formatDuration(seconds: Long, context: Context): String {
        val measures = listOf(seconds / 3600 to MeasureUnit.HOUR, seconds % 3600 / 60 to MeasureUnit.MINUTE)
            .filter { it.first > 0 }
            .map { Measure(it.first, it.second) }
            .ifEmpty { listOf(Measure(seconds, MeasureUnit.SECOND)) }
        return MeasureFormat.getInstance(context.resources.configuration.locales[0], MeasureFormat.FormatWidth.SHORT)
            .formatMeasures(*measures.toTypedArray())
    }
}
