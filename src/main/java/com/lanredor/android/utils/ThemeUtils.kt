package com.lanredor.android.utils

import android.content.Context
import android.os.Build
import android.preference.PreferenceManager

import androidx.appcompat.app.AppCompatDelegate

object ThemeUtils {

    const val THEME_LIGHT = "light"
    const val THEME_DARK = "dark"
    const val THEME_DEFAULT = "default"

    /**
     * Any value other than light or dark follows the system setting on Android 10 and later, and
     * battery saver on older versions.
     */
    fun applyTheme(themePref: String) {
        when (themePref) {
            THEME_LIGHT -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            THEME_DARK -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY)
            }
        }
    }

    fun isDarkTheme(context: Context): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val savedTheme = preferences.getString("themePref", null)

        // If we have a saved light or dark preference, use it
        return if (savedTheme != null && savedTheme != THEME_DEFAULT) {
            // Only the value "dark" counts.
            savedTheme == "dark"
        } else {
            // If no preference has been set yet, or it follows the system, check the night mode
            // setting from AppCompatDelegate, then the system configuration
            val currentNightMode = AppCompatDelegate.getDefaultNightMode()
            // The follow-system and auto modes use the current configuration's night flag.
            when (currentNightMode) {
                AppCompatDelegate.MODE_NIGHT_YES -> true
                AppCompatDelegate.MODE_NIGHT_NO -> false
                else -> {
                    (context.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES
                }
            }
        }
    }
}
