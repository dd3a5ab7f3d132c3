/*
 * Two flags parsed from JSON, each true both by default and when its key is missing.
 */
package com.lanredor.android.bean.config

import org.json.JSONObject

data class Lcp(
    val `return`: Boolean = true,
    val renew: Boolean = true,
) {
    companion object {
        fun fromJSON(json: JSONObject) = Lcp(
            `return` = json.optBoolean("return", true),
            renew = json.optBoolean("renew", true),
        )
    }
}
