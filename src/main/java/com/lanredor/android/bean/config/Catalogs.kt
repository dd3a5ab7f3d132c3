/*
 * Parses the catalogs section, where sources may mix objects, read as Readium links, and plain
 * strings, kept as keys.
 */
package com.lanredor.android.bean.config

import com.lanredor.android.utils.extensions.mapJsonArray
import org.json.JSONObject
import org.readium.r2.shared.publication.Link

data class Catalogs(
    val enabled: Boolean = true,
    val sources: List<Source>,
    val single: Boolean = false
) {

    companion object {

        fun fromJSON(json: JSONObject): Catalogs {
            // sources is filled as a side effect, and the list that mapJsonArray returns is
            // discarded.
            val sources = mutableListOf<Source>()
            json.optJSONArray("sources").mapJsonArray { source ->
                when (source) {
                    is JSONObject -> Link.fromJSON(source)?.let { sources.add(Source.Link(it)) }
                    is String -> sources.add(Source.Key(source))
                    else -> null
                }
            }

            return Catalogs(
                enabled = json.optBoolean("enabled", true),
                sources = sources,
                single = json.optBoolean("single", false)
            )
        }
    }
}
