/*
 * Gathers the per-feature configuration sections, passing each named sub-object of the JSON to the
 * matching type's parser.
 */
package com.lanredor.android.bean.config

import org.json.JSONObject

data class Features(
    val homepage: Homepage,
    val bookshelf: Bookshelf,
    val catalogs: Catalogs,
    val drm: Drm,
    val settings: Settings,
    val services: Services
) {

    companion object {

        /**
         * The sections are parsed in declaration order. These key names must match the JSON
         * configuration, because a misspelt key gives that parser no sub-object.
         */
        fun fromJSON(json: JSONObject): Features =
            Features(
                homepage = Homepage.fromJSON(json.optJSONObject("homepage")),
                bookshelf = Bookshelf.fromJSON(json.optJSONObject("bookshelf")),
                catalogs = Catalogs.fromJSON(json.optJSONObject("catalogs")),
                drm = Drm.fromJSON(json.optJSONObject("drm")),
                settings = Settings.fromJSON(json.optJSONObject("settings")),
                services = Services.fromJSON(json.optJSONObject("services"))
            )

    }

}
