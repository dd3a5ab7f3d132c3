/*
 * Shows the splash layout for two seconds and then seeds the database once with the catalogs and
 * authentications from BrandingConfig's embedded data. It then starts either the onboarding or the
 * main screen and finishes itself. The work runs in lifecycleScope, so if the activity is
 * destroyed during the delay nothing is stored or started. Catalogs are written before
 * authentications because each authentication looks up its catalog by href.
 */
package com.lanredor.android.ui.splash_welcome

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.lanredor.android.R
import com.lanredor.android.app.AppKeys
import com.lanredor.android.bean.config.BrandingConfig
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.data.database.bean.Catalog
import com.lanredor.android.ui.MainActivity
import com.lanredor.android.ui.onboarding.OnboardingActivity
import com.lanredor.android.utils.AppPreferences
import com.lanredor.android.utils.flowstate.OnboardingFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * <pre>
 * desc   : splash
</pre> *
 */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        lifecycleScope.launch {
            delay(2000)
            storeEmbeddedCatalogsAndAuthentications(BrandingConfig.get(this@SplashActivity))
            val onboardingFlow = OnboardingFlow(BrandingConfig.get(this@SplashActivity), this@SplashActivity)
            // OnboardingActivity is started only when the flow has at least one step; otherwise
            // the app goes straight to MainActivity.
            if (!onboardingFlow.hasNoSteps) {
                startActivity(OnboardingActivity.newIntent(this@SplashActivity, onboardingFlow))
            } else {
                startActivity(MainActivity.createIntent(this@SplashActivity))
            }
            // Finishing removes the splash from the back stack, so pressing Back on the next
            // screen does not return here.
            this@SplashActivity.finish()
        }
    }

    /**
     * Stores the catalogs and authentications configured under "embedded" once, before the
     * onboarding's login step looks them up. An authentication is tied to the catalog of its
     * catalogHref.
     */
    private suspend fun storeEmbeddedCatalogsAndAuthentications(config: BrandingConfig) {
        val preferences = AppPreferences.getInstance(this)
        val database = CantookDatabase.getDatabase(this)
        // Each flag is written only after its whole loop has finished. An exception partway
        // through leaves it false, and the loop runs again on the next launch.
        if (!preferences.getBoolean(AppKeys.preloadedCatalogs, false)) {
            config.data.embedded.catalogs.forEach {
                database.catalogDao().insert(Catalog(name = it.name, href = it.href, type = it.type,
                    description = it.description?.string, position = it.position, permissions = it.permissions))
            }
            preferences.putBoolean(AppKeys.preloadedCatalogs, true)
        }
        if (!preferences.getBoolean(AppKeys.preloadedAuthentications, false)) {
            config.data.embedded.authentications.forEach {
                // A null catalogHref, or an href with no stored catalog, gives a null catalog_id.
                val catalog = it.catalogHref?.let { href -> database.catalogDao().findByHref(href) }
                database.authenticationDao().insert(Authentication(catalog_id = catalog?.id, identifier = it.identifier,
                    title = it.title, type = it.type, permissions = it.permissions))
            }
            preferences.putBoolean(AppKeys.preloadedAuthentications, true)
        }
    }
}
