/*
 * Reads the application's branding configuration and checks what the screens take from it: the
 * onboarding steps resolved with the onboarding preferences, in order, and the homepage, catalog,
 * DRM and import settings, plus the embedded publications.
 */
package com.lanredor.android.bean.config

import com.lanredor.android.utils.flowstate.OnboardingFlow
import com.lanredor.android.utils.flowstate.OnboardingPreferences
import com.lanredor.android.utils.flowstate.OnboardingSteps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BrandingConfigTest {
    @Test
    fun assetConfigGivesWhatTheScreensRead() {
        val app = RuntimeEnvironment.getApplication()
        val config = BrandingConfig.get(app)

        // Onboarding: every configured step resolves (agreement rels to links, login ids to authentications).
        val steps = OnboardingSteps.steps(config, OnboardingPreferences(app))
        // The comparison is by class, so only each step's kind and order are checked here.
        assertEquals(
            listOf(OnboardingFlow.Step.Introduction::class, OnboardingFlow.Step.Agreements::class,
                OnboardingFlow.Step.Login::class, OnboardingFlow.Step.AddCatalog::class,
                OnboardingFlow.Step.AddPublications::class),
            steps.map { it::class })
        assertEquals(2, (steps[1] as OnboardingFlow.Step.Agreements).links.size)

        // Home feeds, catalogs, embedded publications, LCP actions, import menu.
        with(config.features) {
            assertTrue(homepage.enabled)
            assertEquals(listOf("New releases", "Popular"), homepage.links.map { it.title })
            assertTrue(catalogs.enabled && !catalogs.single)
            // A source is either a key or a link; the first is the key user, and the second is a
            // link whose href is checked.
            assertEquals(Source.Key("user"), catalogs.sources[0])
            assertEquals("http://127.0.0.1:8088/opds/libraries.json", (catalogs.sources[1] as Source.Link).link.href)
            // return is written in backticks because it is a Kotlin keyword.
            assertTrue(drm.lcp.`return` && drm.lcp.renew && settings.importFiles)
        }
        assertEquals(1, config.data.embedded.publications.size)
    }
}
