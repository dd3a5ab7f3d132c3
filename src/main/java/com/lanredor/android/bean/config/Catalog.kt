/*
 * Describes one configured catalog entry; fromJSON parses one object and fromJSONArray applies it
 * to each element of an array.
 */
package com.lanredor.android.bean.config

import com.lanredor.android.data.database.bean.Catalog.Permissions
import com.lanredor.android.utils.extensions.mapJsonArray
import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.extensions.optNullableInt
import org.readium.r2.shared.extensions.optNullableString
import org.readium.r2.shared.publication.LocalizedString

data class Catalog(
    val name: String,
    val href: String,
    val type: String,
    val description: LocalizedString?,
    val position: Int?,
    val permissions: Permissions = Permissions.WRITE
) {

    companion object {

        fun fromJSON(json: JSONObject): Catalog {
            return Catalog(
                name = json.optString("name"),
                href = json.optString("href"),
                type = json.optString("type"),
                description = LocalizedString.fromJSON(json.optJSONObject("description")),
                position = json.optNullableInt("position"),
                permissions = Permissions.Converter().fromString(json.optNullableString("permissions")),
            )
        }

        /**
         * Any element that is not a JSONObject makes the cast throw.
         */
        fun fromJSONArray(json: JSONArray): List<Catalog> =
            json.mapJsonArray { Catalog.fromJSON(it as JSONObject) }
    }
}
