// Stand-in for Readium's org.readium.r2.shared.JSONable and List<JSONable>.toJSON (not served by any
// registry here).
package org.readium.r2.shared

import org.json.JSONArray
import org.json.JSONObject

interface JSONable {
    fun toJSON(): JSONObject
}

fun List<JSONable>.toJSON(): JSONArray = JSONArray(map { it.toJSON() })
