/*
 * Holds the DRM settings, made of the LCP section parsed by Lcp.fromJSON.
 */
package com.lanredor.android.bean.config

import org.json.JSONObject

data class Drm(
    val lcp: Lcp
) {

    companion object {

        fun fromJSON(json: JSONObject): Drm =
            Drm(lcp = Lcp.fromJSON(json.optJSONObject("lcp")))

    }

}
