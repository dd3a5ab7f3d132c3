// Stand-in for Readium's org.readium.r2.shared.extensions JSON helpers (not served by any registry
// here): nullable getters and conversion of org.json values to Kotlin maps and lists.
package org.readium.r2.shared.extensions

import org.json.JSONArray
import org.json.JSONObject

/** Null when [name] is missing or JSON null. */
fun JSONObject.optNullableString(name: String): String? = if (isNull(name)) null else optString(name)

fun JSONObject.optNullableInt(name: String): Int? = when (val value = opt(name)) {
    is Number -> value.toInt()
    is String -> value.toIntOrNull()
    else -> null
}

fun JSONObject.optNullableDouble(name: String): Double? = when (val value = opt(name)) {
    is Number -> value.toDouble()
    is String -> value.toDoubleOrNull()
    else -> null
}

/** A JSON array of strings or a single string, as a list. */
fun JSONObject.optStringsFromArrayOrSingle(name: String): List<String> = when (val value = opt(name)) {
    is JSONArray -> (0 until value.length()).mapNotNull { value.opt(it) as? String }
    is String -> listOf(value)
    else -> emptyList()
}

/** Recursive conversion: objects become maps, arrays lists, JSON null becomes null. */
fun JSONObject.toMap(): Map<String, Any?> {
    val map = LinkedHashMap<String, Any?>()
    for (key in keys()) map[key] = opt(key).unwrapJSON()
    return map
}

fun JSONArray.toList(): List<Any?> = (0 until length()).map { opt(it).unwrapJSON() }

private fun Any?.unwrapJSON(): Any? = when (this) {
    is JSONObject -> toMap()
    is JSONArray -> toList()
    JSONObject.NULL -> null
    else -> this
}
