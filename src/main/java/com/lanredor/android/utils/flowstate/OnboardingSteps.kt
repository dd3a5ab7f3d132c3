package com.lanredor.android.utils.flowstate

import com.lanredor.android.bean.config.BrandingConfig
import org.readium.r2.shared.publication.firstWithRel

/**
 * Builds the steps of the onboarding flow based on the configuration.
 */
object OnboardingSteps {

    /**
     * Returns the steps for the given [config] and [prefs].
     */
    fun steps(config: BrandingConfig, prefs: OnboardingPreferences): List<OnboardingFlow.Step> {
        return buildSteps(config, prefs)
    }

    /**
     * Builds the list of steps based on the provided configuration and preferences.
     */
    private fun buildSteps(config: BrandingConfig, prefs: OnboardingPreferences): List<OnboardingFlow.Step> {
        // Steps are added in a fixed order: intro, one agreements step, one login step per
        // authentication, add catalog, add publications.
        val steps = mutableListOf<OnboardingFlow.Step>()
        // Agreement rels without a matching link and login identifiers without a matching
        // authentication are dropped.
        val onboarding = config.onboarding

        // introduction steps, if any and not already done
        if (onboarding.intro.isNotEmpty() && !prefs.isIntroDone) {
            // The whole intro list goes into a single step.
            steps.add(OnboardingFlow.Step.Introduction(onboarding.intro))
        }

        // display acceptance step if needed
        onboarding.agreements
            .mapNotNull { config.links.firstWithRel(it) }
            .filter { !prefs.isAgreementAccepted(it.href) }
            .also { if (it.isNotEmpty()) steps.add(OnboardingFlow.Step.Agreements(it)) }

        // login form, if needed
        onboarding.login
            .mapNotNull { identifier ->
                config.data.embedded.authentications.firstOrNull { it.identifier == identifier }
            }
            .filter { !prefs.isLoginSaved(it.identifier) }
            .also { authentications -> steps.addAll(authentications.map { OnboardingFlow.Step.Login(it) }) }

        // add catalog step, if needed
        onboarding.addCatalog?.let {
            // Steps already recorded as done in prefs are left out.
            if (!prefs.isAddCatalogDismissed) {
                steps.add(OnboardingFlow.Step.AddCatalog(it))
            }
        }

        // add publications step, if needed
        (onboarding.addPublicationsFromFeed)?.let {
            if (!prefs.isAddPublicationsDismissed) {
                steps.add(OnboardingFlow.Step.AddPublications(it))
            }
        }

        // Empty when nothing is configured or everything is done.
        return steps
    }
}
