/*
 * Onboarding settings parsed from one JSON object: an optional catalog step, an optional feed
 * value, intro entries handed to Intro.fromJSONArray, and string lists for agreements and login.
 */
package com.lanredor.android.bean.config

import android.content.Context
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.json.JSONException
import org.json.JSONObject
import org.readium.r2.shared.extensions.optNullableString
import org.readium.r2.shared.extensions.optStringsFromArrayOrSingle

data class Onboarding(
    val addCatalog: AddCatalog?,
    val addPublicationsFromFeed: String?,
    val intro: List<Intro>,
    val agreements: List<String>,
    val login: List<String>,
) {
    @Parcelize
    data class AddCatalog(
        val source: String,
        private val imageId: String?
    ) : Parcelable {
        companion object {
            /**
             * source is required, so getString throws JSONException when it is missing; image
             * stays null when absent.
             */
            @Throws(JSONException::class)
            fun fromJSON(json: JSONObject): AddCatalog =
                AddCatalog(
                    source = json.getString("source"),
                    imageId = json.optNullableString("image")
                )
        }

        /**
         * Looks the stored name up as a drawable in the app package; the result is null only when
         * no image was given, and getIdentifier returns 0 for an unknown name.
         */
        fun imageId(context: Context): Int? =
            imageId?.let { context.resources.getIdentifier(it, "drawable", context.packageName) }
    }

    companion object {
        @Throws(JSONException::class)
        fun fromJSON(json: JSONObject) = Onboarding(
            addCatalog = json.optJSONObject("addCatalog")?.let { AddCatalog.fromJSON(it) },
            addPublicationsFromFeed = json.optNullableString("addPublicationsFromFeed"),
            intro = Intro.fromJSONArray(json.optJSONArray("intro")),
            agreements = json.optStringsFromArrayOrSingle("agreements"),
            login = json.optStringsFromArrayOrSingle("login"),
        )
    }
}
