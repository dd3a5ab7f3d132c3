/*
 * Carries the theme colors, parsed from the nested "colors" object of a theme JSON object.
 */
package com.lanredor.android.bean.config

import org.json.JSONObject

data class Theme(
    val colors: Colors
) {

    companion object {

        fun fromJSON(json: JSONObject): Theme {
            return Theme(
                colors = Colors.fromJSON(json.optJSONObject("colors"))
            )
        }
    }
}
