/*
 * Wraps the embedded resources section of the configuration and hands its JSON to Embedded for
 * parsing.
 */
package com.lanredor.android.bean.config

import org.json.JSONObject

data class Data(
    val embedded: Embedded
) {

    companion object {

        fun fromJSON(json: JSONObject): Data =
            Data(embedded = Embedded.fromJSON(json.optJSONObject("embedded")))

    }

}
