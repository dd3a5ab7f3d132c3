/*
 * Parses a JSON string into T with Gson, using a reified TypeToken so generic arguments are kept.
 * On any failure it logs the exception, sends the type name and raw JSON to Crashlytics, and
 * returns null.
 */
package com.lanredor.android.utils.json

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import timber.log.Timber

inline fun <reified T> fromJson(jsonString: String): T? {
    return try {
        Gson().fromJson(jsonString, object : TypeToken<T>() {}.type)
    } catch (e: Exception) {
        Timber.e(e)

        FirebaseCrashlytics.getInstance().apply {
            setCustomKey("type", T::class.simpleName ?: "?")
            setCustomKey("json", jsonString)
            recordException(e)
        }
        null
    }
}
