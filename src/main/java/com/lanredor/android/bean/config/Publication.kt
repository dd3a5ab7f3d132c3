/*
 * Holds one publication entry read from configuration JSON. fromJSONArray runs each element of the
 * array through fromJSON, so an element that is not a JSON object makes the cast throw
 * ClassCastException.
 */
package com.lanredor.android.bean.config

import com.lanredor.android.utils.extensions.mapJsonArray
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.readium.r2.shared.extensions.optNullableString

data class Publication(
    val href: String,
    val source: String?,
    val sample: Boolean = false
) {

    companion object {

        /**
         * A missing href becomes an empty string through optString, and a missing sample flag
         * gives false.
         */
        fun fromJSON(json: JSONObject): Publication {
            return Publication(
                href = json.optString("href"),
                source = json.optNullableString("source"),
                sample = json.optBoolean("sample", false)
            )
        }

        @Throws(JSONException::class)
        fun fromJSONArray(json: JSONArray): List<Publication> {
            return json.mapJsonArray { Publication.fromJSON(it as JSONObject) }
        }
    }
}
