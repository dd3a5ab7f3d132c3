/*
 * Holds the current onboarding step as an observable StateFlow, computed from the supplied flow
 * when the ViewModel is created and again on each refreshState call; the companion factory lets a
 * ViewModelProvider build it with that flow.
 */
package com.lanredor.android.utils.flowstate

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class FlowStateViewModel(
    val flow: OnboardingFlow
) : ViewModel() {

    companion object {

        /**
         * The returned factory builds FlowStateViewModel for that class or a supertype of it, and
         * throws IllegalAccessException for any other requested class.
         */
        fun createFactory(flow: OnboardingFlow): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <V : ViewModel> create(modelClass: Class<V>): V {
                    if (modelClass.isAssignableFrom(FlowStateViewModel::class.java)) {
                        return FlowStateViewModel(
                            flow
                        ) as V
                    }
                    throw IllegalAccessException("Unknown ViewModel class")
                }
            }
        }
    }

    /**
     * Finished is only the starting value: init replaces it before any caller can read state.
     */
    private val stateFlow = MutableStateFlow<OnboardingFlow.Step>(OnboardingFlow.Step.Finished)
    val state: StateFlow<OnboardingFlow.Step>
        get() = stateFlow.asStateFlow()

    init {
        refreshState()
    }

    fun refreshState() {
        // A null next step from the flow is published as Skipped.
        stateFlow.value = flow.nextStep() ?: OnboardingFlow.Step.Skipped
    }
}
