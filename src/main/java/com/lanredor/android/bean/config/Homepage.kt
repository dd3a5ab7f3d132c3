/*
 * Reads the homepage settings: an enabled flag that defaults to true when absent, and Readium
 * links parsed from the "links" array.
 */
package com.lanredor.android.bean.config

import org.json.JSONObject
import org.readium.r2.shared.publication.Link

data class Homepage(
    val enabled: Boolean = true,
    val links: List<Link> = listOf()
) {

    companion object {

        fun fromJSON(json: JSONObject): Homepage =
            Homepage(
                enabled = json.optBoolean("enabled", true),
                links = Link.fromJSONArray(json.optJSONArray("links"))
            )

    }

}
