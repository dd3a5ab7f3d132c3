// Stand-in for Readium's org.readium.r2.shared.extensions string and date helpers (not served by any
// registry here).
package org.readium.r2.shared.extensions

import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.Year
import java.time.ZoneOffset
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Adds [prefix] unless the string already starts with it. */
fun String.addPrefix(prefix: String): String = if (startsWith(prefix)) this else prefix + this

/** Parses an ISO 8601 date or date-time ("2020", "2020-05-01", "2020-05-01T10:00:00Z"); null if invalid. */
fun String.iso8601ToDate(): Date? {
    val s = trim()
    val instant = runCatching { OffsetDateTime.parse(s).toInstant() }.getOrNull()
        ?: runCatching { LocalDateTime.parse(s).toInstant(ZoneOffset.UTC) }.getOrNull()
        ?: runCatching { LocalDate.parse(s).atStartOfDay().toInstant(ZoneOffset.UTC) }.getOrNull()
        ?: runCatching { Year.parse(s).atDay(1).atStartOfDay().toInstant(ZoneOffset.UTC) }.getOrNull()
        ?: return null
    return Date(instant.toEpochMilli())
}

fun Date.toIso8601String(): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(this)
