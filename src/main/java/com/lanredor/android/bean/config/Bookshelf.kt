/*
 * Bookshelf configuration whose "sources" may be given in JSON as an array or as a single string.
 */
package com.lanredor.android.bean.config

import org.json.JSONObject
import org.readium.r2.shared.extensions.optStringsFromArrayOrSingle

data class Bookshelf(
    val sources: List<String>
) {
    companion object {
        fun fromJSON(json: JSONObject) =
            Bookshelf(
                sources = json.optStringsFromArrayOrSingle("sources")
            )
    }
}
