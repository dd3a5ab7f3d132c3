/*
 * Builds an immutable start/end date pair from a loosely typed JSON map, parsing each value
 * through Joda-Time and giving up on the whole object if either value fails.
 */
package com.lanredor.android.bean.opds

import java.util.Date
import org.joda.time.DateTime

data class R2AudiobookRights(
    val start: Date?,
    val end: Date?,
) {
    companion object {
        /**
         * A null map gives null and a missing key gives a null date; a value Joda cannot convert
         * throws, so one bad date discards both.
         */
        fun fromJSON(rightsJsonMap: Map<String, Any>?): R2AudiobookRights? {
            if (rightsJsonMap == null) return null
            try {
                return R2AudiobookRights(
                    rightsJsonMap["start"]?.let { DateTime(it).toDate() },
                    rightsJsonMap["end"]?.let { DateTime(it).toDate() }
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }
}
