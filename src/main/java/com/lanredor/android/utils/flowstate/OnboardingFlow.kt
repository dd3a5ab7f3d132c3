package com.lanredor.android.utils.flowstate

import android.content.Context
import com.lanredor.android.bean.config.Authentication
import com.lanredor.android.bean.config.BrandingConfig
import com.lanredor.android.bean.config.Intro
import com.lanredor.android.bean.config.Onboarding
import org.readium.r2.shared.publication.Link

/**
 * The onboarding flow coordinator.
 *
 * Each call to #nextStep() marks the current step as done and returns the first step
 * prepared from the configuration.
 */
class OnboardingFlow(private val config: BrandingConfig, context: Context) {

    /**
     * Represents a step in the flow, and wraps the data required for representing the UI.
     */
    sealed class Step {

        /** Introduction pages */
        data class Introduction(
            val steps: List<Intro>
        ) : Step()

        /** Agreements to accept */
        data class Agreements(
            val links: List<Link>
        ) : Step()

        /** Login with the given authentication. */
        data class Login(
            val authentication: Authentication
        ) : Step()

        /** Add a catalog */
        data class AddCatalog(
            val config: Onboarding.AddCatalog
        ) : Step()

        /** add publications from feed URl */
        data class AddPublications(
            val feedUrl: String
        ) : Step()

        /* Onboarding skipped */
        object Skipped : Step()

        /* Onboarding finished */
        object Finished : Step()
    }

    /**
     * Access to the persistent storage, to read and write the flow state.
     */
    private val prefs = OnboardingPreferences(context)

    /**
     * List of steps, prepared based on the configuration.
     */
    private val steps: List<Step> = OnboardingSteps.steps(config, prefs)

    /**
     * The current step, if any.
     */
    private var currentStep: Step? = null

    /**
     * Whether the flow should be displayed at all.
     */
    val hasNoSteps: Boolean
        get() {
            // True when every configured step is absent or already recorded as done in prefs.
            return steps.isEmpty()
        }

    /**
     * Returns the next step in the flow.
     */
    fun nextStep(): Step? {
        // Persists completion of the step returned by the previous call, so a later build of the
        // steps leaves it out.
        currentStep?.let {
            when (it) {
                is Step.AddCatalog -> prefs.setAddCatalogDismissed(true)

                is Step.AddPublications -> prefs.setAddPublicationsDismissed(true)

                is Step.Agreements -> {
                    // Every link shown in the step is recorded as accepted, keyed by its href.
                    it.links.forEach { link ->
                        prefs.markAgreementAccepted(link.href)
                    }
                }

                is Step.Introduction -> prefs.setIntroDone(true)

                is Step.Login -> prefs.addLogin(it.authentication.identifier)

                // These steps have nothing to persist.
                Step.Skipped -> {}
                Step.Finished -> {}
            }
        }

        // The steps are built again, so the step just persisted is left out.
        currentStep = OnboardingSteps.steps(config, prefs).firstOrNull()

        return currentStep
    }
}
