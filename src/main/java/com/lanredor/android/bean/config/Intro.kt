/*
 * Parcelable intro entry built from JSON; fromJSONArray turns an optional array of objects into a
 * list of entries.
 */
package com.lanredor.android.bean.config

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import com.lanredor.android.utils.extensions.mapJsonArray
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Parcelize
data class Intro(
    val image: String,
    val stringsKeyPrefix: String,
) : Parcelable {

    companion object {
        fun fromJSON(json: JSONObject): Intro =
            Intro(
                image = json.optString("image"),
                stringsKeyPrefix = json.optString("stringsKeyPrefix"),
            )

        /**
         * A null array gives an empty list, and every element is cast to JSONObject, so a
         * non-object element fails the cast.
         */
        @Throws(JSONException::class)
        fun fromJSONArray(json: JSONArray?): List<Intro> = json?.mapJsonArray { fromJSON(it as JSONObject) }
            ?: emptyList()
    }
}
