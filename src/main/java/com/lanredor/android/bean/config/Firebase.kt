/*
 * Reads whether Firebase is enabled. A missing or unparsable "enabled" value counts as false.
 */
package com.lanredor.android.bean.config

import org.json.JSONObject

data class Firebase(
    val enabled: Boolean = false
) {

    companion object {

        fun fromJSON(json: JSONObject): Firebase =
            Firebase(json.optBoolean("enabled", false))

    }

}
