/*
 * Date helpers; those without a pattern reuse the per-thread formatter from DateHelper, while an
 * explicit pattern builds a new formatter on every call.
 */
package app.ext.android

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

inline val now get() = Date().format()

inline fun currentTimeMillis() = System.currentTimeMillis()

/**
 * Throws ParseException when the text does not match the pattern.
 */
inline fun parseDate(s: String): Date = DateHelper.DF_SIMPLE_FORMAT.get().parse(s)

inline fun Long.format() = Date(this).format()

fun Date.format(): String = DateHelper.DF_SIMPLE_FORMAT.get().format(this)

fun Date.format(pattern: String): String = this.format(SimpleDateFormat(pattern, Locale.US))

fun Date.format(format: DateFormat): String = format.format(this)
