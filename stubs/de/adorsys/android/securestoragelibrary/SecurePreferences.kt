// Stand-in for de.adorsys.android.securestoragelibrary.SecurePreferences (adorsys secure-storage-android, not served
// by any registry here): keeps the values in the app's private SharedPreferences file; it does not encrypt them.
package de.adorsys.android.securestoragelibrary

import android.content.Context

object SecurePreferences {
    private fun preferences(context: Context) =
        context.getSharedPreferences("secure_preferences", Context.MODE_PRIVATE)

    fun setValue(context: Context, key: String, value: String) {
        preferences(context).edit().putString(key, value).apply()
    }

    fun getStringValue(context: Context, key: String, defValue: String?): String? =
        preferences(context).getString(key, defValue)

    fun removeValue(context: Context, key: String) {
        preferences(context).edit().remove(key).apply()
    }
}
