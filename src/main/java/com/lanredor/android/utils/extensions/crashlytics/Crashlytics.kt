package com.lanredor.android.utils.extensions.crashlytics

import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONObject

/**
 * Helper function to set a json custom key for [FirebaseCrashlytics]
 */
fun FirebaseCrashlytics.setCustomKey(key: String, setupJson: JSONObject.() -> Unit) {
    val json = JSONObject()
    json.setupJson()
    // Pretty-prints with two-space indent; org.json escapes slashes as \/, so they are restored
    // here.
    setCustomKey(key, json.toString(2).replace("\\/", "/"))
}
