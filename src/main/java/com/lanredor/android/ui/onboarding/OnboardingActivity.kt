/*
 * Hosts the onboarding flow. It takes the OnboardingFlow handed over through the companion, or
 * builds one from the branding config, and gives it to FlowStateViewModel through a factory. It
 * then collects the view model's step stream while started. Each step replaces the container
 * fragment with a matching screen. Skipped opens MainActivity and closes this activity, while
 * Finished does nothing here. A custom flow is used only if newIntent stored it before this
 * activity's onCreate runs.
 */
package com.lanredor.android.ui.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.lanredor.android.R
import com.lanredor.android.bean.config.BrandingConfig
import com.lanredor.android.binding.ActivityOnboardingBinding
import com.lanredor.android.ui.MainActivity
import com.lanredor.android.utils.flowstate.FlowStateViewModel
import com.lanredor.android.utils.flowstate.OnboardingFlow
import kotlinx.coroutines.flow.collect

class OnboardingActivity: AppCompatActivity() {
    companion object OnboardingLauncher {
        /**
         * A static hand-off slot that holds the flow from newIntent until the next onCreate takes
         * it and clears it. Any onCreate that finds it empty builds a default flow.
         */
        private var pendingFlow: OnboardingFlow? = null

        fun newIntent(context: Context, flow: OnboardingFlow): Intent {
            pendingFlow = flow
            return Intent(context, OnboardingActivity::class.java)
        }
    }
    private lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var binding: ActivityOnboardingBinding
    private val viewModel: FlowStateViewModel by viewModels { viewModelFactory }
    private lateinit var flow: OnboardingFlow

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        flow = pendingFlow?.also { pendingFlow = null } ?: OnboardingFlow(
            config = BrandingConfig.get(this),
            context = this
        )
        // This must be set before the view model is first read. viewModels and
        // getDefaultViewModelProviderFactory both read this lateinit field, and they would throw
        // if it were not yet initialized.
        viewModelFactory = FlowStateViewModel.createFactory(flow)

        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN

        binding = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Collection is suspended while the activity is below STARTED, so no fragment transaction
        // is committed after the state has been saved.
        lifecycleScope.launchWhenStarted {
            viewModel.state.collect {
                handleStep(it)
            }
        }
    }

    /**
     * Returning this makes default ViewModel lookups against this activity use the flow-aware
     * factory.
     */
    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
        return viewModelFactory
    }

    private fun handleStep(step: OnboardingFlow.Step) = when (step) {
        is OnboardingFlow.Step.AddCatalog -> showFragment(AddCatalogFragment.newInstance(step.config))
        is OnboardingFlow.Step.AddPublications -> showFragment(AddPublicationsFragment.newInstance(step.feedUrl))
        is OnboardingFlow.Step.Agreements -> showFragment(AgreementsFragment.newInstance(step.links))
        is OnboardingFlow.Step.Introduction -> showFragment(IntroductionFragment.newInstance(step.steps))
        is OnboardingFlow.Step.Login -> showFragment(LoginFragment.create(step.authentication))

        OnboardingFlow.Step.Finished -> Unit
        OnboardingFlow.Step.Skipped -> {
            startActivity(MainActivity.createIntent(this))
            finish()
        }
    }


    private fun showFragment(fragment: Fragment) {
        // Steps replace one another without being added to the back stack, so Back does not return
        // to an earlier step.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left
            )
            .replace(
                R.id.container,
                fragment
            )
            .commit()
    }
}
