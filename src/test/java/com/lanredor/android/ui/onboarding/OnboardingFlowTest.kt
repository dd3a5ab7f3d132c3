package com.lanredor.android.ui.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lanredor.android.R
import com.lanredor.android.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** From the launcher through the onboarding steps that config.json configures to the main screen. */
@RunWith(RobolectricTestRunner::class)
class OnboardingFlowTest {
    private fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun launcherGoesThroughEveryOnboardingStepToTheMainTabs() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup().get()
        idle(3)
        val onboardingIntent = shadowOf(splash).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, onboardingIntent.component!!.className)

        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, onboardingIntent).setup().visible().get()
        idle()
        val steps = mutableListOf<String>()
        var next: Intent? = null
        while (next == null && steps.size < 10) {
            val fragment = onboarding.supportFragmentManager.fragments.last()
            steps += fragment.javaClass.simpleName
            val skip = fragment.requireView().findViewById<View>(R.id.btn_secondary)
            (if (skip.visibility == View.VISIBLE) skip else fragment.requireView().findViewById(R.id.btn_primary)).performClick()
            idle()
            next = shadowOf(onboarding).nextStartedActivity
        }
        assertEquals(listOf("IntroductionFragment", "AgreementsFragment", "LoginFragment", "AddCatalogFragment", "AddPublicationsFragment"), steps)
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue(onboarding.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
        idle()
        val tabs = main.findViewById<BottomNavigationView>(R.id.navigationView).menu
        assertEquals(listOf(R.id.tab_home, R.id.tab_bookshelf, R.id.tab_catalogs, R.id.tab_drawer), (0 until tabs.size()).map { tabs.getItem(it).itemId })
    }
}
