/*
 * Shows the license-agreements onboarding step. A terms-of-service or privacy-policy row is shown
 * only when the passed links contain a link with that rel. Tapping a row opens that link's href in
 * a custom tab. Accepting calls refreshState on the step's viewModel.
 */
package com.lanredor.android.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.lanredor.android.R
import com.lanredor.android.binding.FragmentOnboardingAgreementsBinding
import com.lanredor.android.utils.CustomTabLauncher
import com.lanredor.android.utils.delegates.parcelableListArg
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.firstWithRel

class AgreementsFragment : BaseStepFragment(
    R.string.license_agreements,
    R.string.license_agreements_body
) {

    companion object {

        fun newInstance(links: List<Link>): AgreementsFragment =
            AgreementsFragment().apply { this.links = links }

    }

    private var links: List<Link> by parcelableListArg()

    /**
     * Each access searches links again and gives null when no link has this rel.
     */
    private val termsOfUseLink: Link?
        get() = links.firstWithRel("terms-of-service")

    private val privacyPolicyLink: Link?
        get() = links.firstWithRel("privacy-policy")

    private fun openLink(link: Link) {
        // If the fragment is detached, context is null and nothing opens.
        context?.let {
            CustomTabLauncher.openCustomTab(link.href, it)
        }
    }

    override fun inflateContent(inflater: LayoutInflater, container: ViewGroup) {
        val fragmentContainerBinding = FragmentOnboardingAgreementsBinding.inflate(inflater, container, true)

        // The row is made visible and clickable only when the link exists, and otherwise it keeps
        // the layout's own visibility.
        termsOfUseLink?.let { link ->
            fragmentContainerBinding.llTermsOfUse.isVisible = true
            fragmentContainerBinding.llTermsOfUse.setOnClickListener {
                openLink(link)
            }
        }

        privacyPolicyLink?.let { link ->
            fragmentContainerBinding.llPrivacyPolicy.isVisible = true
            fragmentContainerBinding.llPrivacyPolicy.setOnClickListener {
                openLink(link)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Accepting only refreshes the shared step state, and nothing about the links is recorded
        // here.
        setPrimaryAction(R.string.accept) {
            viewModel.refreshState()
        }
    }

}
