/*
 * Holds the import switches parsed from settings JSON. Both switches default to true, both in the
 * constructor and when a key is absent from the JSON.
 */
package com.lanredor.android.bean.config

import org.json.JSONObject

data class Settings(
    val importFiles: Boolean = true,
    val importCategoriesFromEPUB: Boolean = true
) {

    companion object {

        fun fromJSON(json: JSONObject): Settings {
            return Settings(
                importFiles = json.optBoolean("importFiles", true),
                importCategoriesFromEPUB = json.optBoolean("importCategoriesFromEPUB", true)
            )
        }
    }
}
