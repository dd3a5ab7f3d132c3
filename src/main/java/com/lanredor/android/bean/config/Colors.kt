/*
 * Builds the app's colour theme from a JSON object, where each colour entry may be a plain string
 * or an object holding light and dark variants.
 */
package com.lanredor.android.bean.config

import org.json.JSONObject
import org.readium.r2.shared.extensions.optNullableString

data class Colors(
    val primary: Color,
    val secondary: Color,
    val background: Color
) {

    companion object {

        fun fromJSON(json: JSONObject): Colors {
            // Example: {"light":"#FFFFFF"} gives Color("#FFFFFF","#FFFFFF"). Numbers, arrays or
            // absent keys give null, so the caller's fallback applies.
            fun colorOf(key: String): Color? = when (val value = json.opt(key)) {
                is JSONObject -> {
                    val light = value.optString("light")
                    val dark = value.optNullableString("dark") ?: light
                    Color(light, dark)
                }
                is String -> Color(value, value)
                else -> null
            }

            val primary = colorOf("primary") ?: Color("#4CAF50", "#4CAF50") // Material Green 500

            // Secondary is resolved after primary's fallback, so it reuses the default green when
            // both keys are absent.
            return Colors(
                primary = primary,
                secondary = colorOf("secondary") ?: primary,
                background = colorOf("background") ?: Color("#EDEDED", "#EDEDED")
            )
        }

    }

}
