package com.lanredor.android.ui.splash_welcome

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.lanredor.android.R
import com.lanredor.android.bean.config.BrandingConfig
import com.lanredor.android.ui.MainActivity
import com.lanredor.android.ui.onboarding.OnboardingActivity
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
        // Tied to the activity lifecycle, so the delayed navigation is cancelled if the splash is
        // destroyed within the 2 seconds.
        lifecycleScope.launch {
            delay(2000)
            val onboardingFlow = OnboardingFlow(BrandingConfig.get(this@SplashActivity), this@SplashActivity)
            // Onboarding is shown only when the flow has at least one step.
            if (!onboardingFlow.hasNoSteps) {
                startActivity(OnboardingActivity.newIntent(this@SplashActivity, onboardingFlow))
            } else {
                startActivity(MainActivity.createIntent(this@SplashActivity))
            }
            // Finished so that Back from the next screen does not return here.
            this@SplashActivity.finish()
        }
    }
}
