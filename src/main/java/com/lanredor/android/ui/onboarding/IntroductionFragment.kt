/*
 * Shows the onboarding introduction as a swipeable pager with tabs, inside the frame built by
 * BaseStepFragment. newInstance sets the list of Intro items. inflateContent turns each item into
 * an IntroductionItemFragment page and adds the pager layout to the placeholder. onViewCreated
 * wires the next button to refresh the shared flow state.
 */
package com.lanredor.android.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanredor.android.R
import com.lanredor.android.bean.config.Intro
import com.lanredor.android.binding.FragmentIntroductionBinding
import com.lanredor.android.pager.TabPagerAdapter
import com.lanredor.android.utils.delegates.parcelableListArg

/**
 * Onboarding step showing the introduction pages in a tabbed pager.
 */
class IntroductionFragment : BaseStepFragment() {
    private lateinit var introductionBinding: FragmentIntroductionBinding

    private var steps: List<Intro> by parcelableListArg()

    override fun inflateContent(inflater: LayoutInflater, container: ViewGroup) {
        // Inflated with the fragment's own layoutInflater and no parent, rather than with the
        // passed inflater; the root is attached to the container at the end.
        introductionBinding = FragmentIntroductionBinding.inflate(layoutInflater)

        // Fails early when the fragment is not attached to an activity.
        requireActivity()

        val adapter = TabPagerAdapter(
            childFragmentManager,
            requireActivity()
        )
        // Adds one page per Intro, in list order, and gives each page an empty title.
        steps.forEach { introductionStep ->
            adapter.addFragment(
                IntroductionItemFragment.newInstance(
                    introductionStep.image,
                    introductionStep.stringsKeyPrefix
                ),
                ""
            )
        }

        introductionBinding.viewPage.adapter = adapter
        // The true flag makes the tabs rebuild whenever the adapter's data changes.
        introductionBinding.tabLayout.setupWithViewPager(introductionBinding.viewPage, true)

        container.addView(introductionBinding.root)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setPrimaryAction(R.string.next) {
            viewModel.refreshState()
        }
    }

    companion object {
        fun newInstance(steps: List<Intro>): IntroductionFragment {
            return IntroductionFragment().apply {
                this.steps = steps
            }
        }
    }
}
