/*
 * Parcelable authentication entry built from JSON, where fromJSONArray maps each array element
 * through fromJSON.
 */
package com.lanredor.android.bean.config

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import com.lanredor.android.data.database.bean.Authentication.Permissions
import com.lanredor.android.utils.extensions.mapJsonArray
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.readium.r2.shared.extensions.optNullableString

@Parcelize
data class Authentication(
    val catalogHref: String?,
    val identifier: String,
    val title: String,
    val type: String,
    val permissions: Permissions = Permissions.DELETE
) : Parcelable {
    companion object {
        /**
         * A missing identifier, title or type becomes an empty string through optString, while
         * catalogHref stays null; the permissions text, possibly null, goes through the
         * Permissions Converter.
         */
        fun fromJSON(json: JSONObject) =
            Authentication(
                catalogHref = json.optNullableString("catalogHref"),
                identifier = json.optString("identifier"),
                title = json.optString("title"),
                type = json.optString("type"),
                permissions = Permissions.Converter().fromString(json.optNullableString("permissions"))
            )

        /**
         * Each element is cast to JSONObject, so any other element type makes the cast fail.
         */
        @Throws(JSONException::class)
        fun fromJSONArray(json: JSONArray): List<Authentication> =
            json.mapJsonArray { Authentication.fromJSON(it as JSONObject) }
    }
}
