// Stand-in for Readium's org.readium.r2.shared.util.logging (not served by any registry here): a sink
// for non-fatal parsing warnings.
package org.readium.r2.shared.util.logging

import android.util.Log
import org.json.JSONObject

interface WarningLogger {
    fun log(warning: String)
}

class ConsoleWarningLogger : WarningLogger {
    override fun log(warning: String) {
        Log.w("Readium", warning)
    }
}

fun WarningLogger.log(type: Class<*>, message: String, json: JSONObject? = null) {
    log("${type.simpleName}: $message" + (json?.let { " in $it" } ?: ""))
}
