/*
 * Builds the shared screen for one onboarding step. onCreateView inflates the step layout, shows
 * the header texts whose string ids were passed in, then lets a subclass put its own views into
 * the content placeholder through inflateContent. Subclasses call setPrimaryAction or
 * setSecondaryAction only after onCreateView has run, because both write to the binding it
 * assigns. Each click runs its action in the view's lifecycle scope, with both buttons disabled
 * until the action returns.
 */
package com.lanredor.android.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.lanredor.android.binding.FragmentOnboardingStepBinding
import com.lanredor.android.utils.flowstate.FlowStateViewModel
import kotlinx.coroutines.launch

/**
 * Fragment base for an onboarding step.
 *
 * It handles the [FragmentOnboardingStepBinding] which initializes the base fragment with an optional text header (title and/or body), a place where to put the content and primary/secondary buttons.
 */
open class BaseStepFragment(@StringRes private val titleResId: Int? = null, @StringRes private val bodyResId: Int? = null) : Fragment() {
    /**
     * Scoped to the host activity, so every step fragment in that activity shares one
     * FlowStateViewModel instance.
     */
    protected val viewModel: FlowStateViewModel by activityViewModels()
    protected lateinit var binding: FragmentOnboardingStepBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        binding = FragmentOnboardingStepBinding.inflate(inflater, container, false)

        // The header container is made visible when either text is given; with neither id, the
        // header views keep the visibility they were inflated with.
        if (titleResId != null) {
            binding.tvTitle.text = ctx.getString(titleResId)
            binding.tvTitle.visibility = View.VISIBLE
            binding.llHeader.visibility = View.VISIBLE
        }
        if (bodyResId != null) {
            binding.tvBody.text = ctx.getString(bodyResId)
            binding.tvBody.visibility = View.VISIBLE
            binding.llHeader.visibility = View.VISIBLE
        }

        // Called before the root is returned, so subclass views are in place by the time
        // onViewCreated runs.
        inflateContent(inflater, binding.contentPlaceholder)

        return binding.root
    }

    /**
     * Inflate a custom content into the [container].
     */
    protected open fun inflateContent(inflater: LayoutInflater, container: ViewGroup) {}

    private fun setButtonsEnabled(enabled: Boolean) {
        binding.btnPrimary.isEnabled = enabled
        binding.btnSecondary.isEnabled = enabled
    }

    /**
     * Both buttons are disabled while the action runs, not just the clicked one, so no other
     * action can start until this one returns; the coroutine is cancelled when the fragment's view
     * is destroyed.
     */
    private fun setupActionButton(button: Button, @StringRes buttonTitleId: Int, action: suspend () -> Unit) {
        button.visibility = View.VISIBLE
        button.text = requireContext().getString(buttonTitleId)
        button.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch {
                setButtonsEnabled(false)
                action()
                setButtonsEnabled(true)
            }
        }
    }

    protected fun setPrimaryAction(@StringRes primaryButtonTitleId: Int, action: suspend () -> Unit) {
        setupActionButton(binding.btnPrimary, primaryButtonTitleId, action)
    }

    protected fun setSecondaryAction(@StringRes secondaryButtonTitleRes: Int, action: suspend () -> Unit) {
        setupActionButton(binding.btnSecondary, secondaryButtonTitleRes, action)
    }
}
