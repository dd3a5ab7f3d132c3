/*
 * Hosts the app's preferences screen. The activity swaps a SettingsFragment into R.id.container
 * during initViews, and the fragment builds its items from the preferences XML resource. Changing
 * the theme list entry applies the chosen theme at once through ThemeUtils, before the new value
 * is stored.
 */
package com.lanredor.android.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import com.lanredor.android.R
import com.lanredor.android.ui.base.BaseToolbarActivity
import com.lanredor.android.utils.ThemeUtils
import app.book.presenter.BottomSheetPresenter
import app.book.mvp.base.callback.BottomSheetCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.newFixedThreadPoolContext
import kotlin.coroutines.CoroutineContext

class PreferencesActivity : BaseToolbarActivity<BottomSheetPresenter>(),BottomSheetCallback, CoroutineScope {
    val backgroundDispatcher=newFixedThreadPoolContext(2,"bg")

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, PreferencesActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getContentLayout(): Int = R.layout.activity_preferences


    override fun initData() {
        presenter = BottomSheetPresenter()
    }

    override fun initViews() {
        super.initViews()
        setTitle(getString(R.string.preferences))
        val transaction = supportFragmentManager.beginTransaction()
        // replace removes any fragment already in the container, so only one settings fragment is
        // shown at a time.
        transaction.replace(R.id.container, SettingsFragment.newInstance(this))
        transaction.commit()
    }

    override fun showErrorState() {
        setState(1006)
    }

    /**
     * Coroutines launched from this activity without a dispatcher run on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main


    class SettingsFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.preferences, rootKey)
            val themePref = findPreference<ListPreference>("themePref")
            // A null new value is skipped by the safe call; returning true lets the preference
            // save the chosen value.
            themePref?.setOnPreferenceChangeListener { preference, newValue ->
                (newValue as String?)?.let { ThemeUtils.applyTheme(it) }
                true
            }

        }


        override fun onDestroyView() {
            super.onDestroyView()
        }

        companion object {
            fun newInstance(context: Context): SettingsFragment {
                return SettingsFragment()
            }
        }
    }

}
