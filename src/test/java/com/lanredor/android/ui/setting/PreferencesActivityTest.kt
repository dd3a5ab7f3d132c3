/*
 * Checks that a dark theme picked in the settings screen takes effect at once and again after the
 * application is created anew. The list preference's change is replayed the way its dialog would
 * perform it. The default night mode is then reset to follow the system, and
 * DeApplication.onCreate is called directly to act as a restart. The stored choice must bring the
 * dark mode back.
 */
package com.lanredor.android.ui.setting

import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import com.lanredor.android.R
import com.lanredor.android.app.DeApplication
import com.lanredor.android.utils.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferencesActivityTest {

    @Test
    fun theChosenThemeIsInForceAfterARestart() {
        val activity = Robolectric.buildActivity(PreferencesActivity::class.java).setup().get()
        // The settings fragment is expected in R.id.container; the cast fails the test if some
        // other fragment is there.
        val settings = activity.supportFragmentManager.findFragmentById(R.id.container) as PreferencesActivity.SettingsFragment
        // What the list's dialog does with the picked entry.
        val theme = settings.findPreference<ListPreference>("themePref")!!
        // As the dialog does, the value is set only when the change listener accepts it, and the
        // night mode must switch as a result.
        if (theme.callChangeListener("dark")) theme.value = "dark"
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        // A new process starts with the system's mode; the application applies the stored choice.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        (RuntimeEnvironment.getApplication() as DeApplication).onCreate()
        // The choice must persist in AppPreferences under themePref; the empty default would fail
        // this check.
        assertEquals("dark", AppPreferences.getInstance(activity).getString("themePref", ""))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }
}
