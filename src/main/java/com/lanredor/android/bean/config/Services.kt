/*
 * Wraps the Firebase service settings, read from the "firebase" object of a services JSON object.
 */
package com.lanredor.android.bean.config

import org.json.JSONObject

data class Services(
    val firebase: Firebase,
) {

    companion object {

        fun fromJSON(json: JSONObject): Services {
            return Services(
                firebase = Firebase.fromJSON(json.optJSONObject("firebase")),
            )
        }
    }
}
