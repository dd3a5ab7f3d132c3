/*
 * Each thread gets its own US-locale SimpleDateFormat for one fixed pattern, because that class is
 * not thread-safe.
 */
package app.ext.android

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

object DateHelper {
   const val DATE_PATTERN = "yyyy-MM-dd HH:mm:ss"
   @JvmField
   val DF_SIMPLE_FORMAT = object : ThreadLocal<DateFormat>() {
      override fun initialValue(): DateFormat = SimpleDateFormat(DATE_PATTERN, Locale.US)
   }
}
