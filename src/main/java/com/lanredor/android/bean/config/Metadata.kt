/*
 * Five text fields parsed from a JSON object; missing keys read as empty strings, while shortTitle
 * and safeTitle borrow title when unset.
 */
package com.lanredor.android.bean.config

import org.json.JSONObject
import org.readium.r2.shared.extensions.optNullableString

data class Metadata(
    val identifier: String,
    val title: String,
    val shortTitle: String,
    val safeTitle: String,
    val version: String,
) {

    companion object {
        /**
         * A key that is absent or empty falls back to title, e.g. {"title":"Dune","safeTitle":""}
         * gives safeTitle "Dune", and shortTitle, being absent, is "Dune" too.
         */
        fun fromJSON(json: JSONObject): Metadata {
            return Metadata(
                identifier = json.optString("identifier"),
                title = json.optString("title"),
                shortTitle =
                    if (json.optNullableString("shortTitle").isNullOrEmpty())
                        json.optString("title")
                    else
                        json.optString("shortTitle"),
                safeTitle =
                    if (json.optNullableString("safeTitle").isNullOrEmpty())
                        json.optString("title")
                    else
                        json.optString("safeTitle"),
                version = json.optString("version"),
            )
        }
    }
}
