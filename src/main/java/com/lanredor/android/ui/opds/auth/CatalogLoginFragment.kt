/*
 * Builds the catalog login screen from the login form held by the activity-scoped
 * AuthenticationViewModel and hands the typed credentials back to it. onCreateView reads the
 * pending interaction and fills the title, description, logo, field hints, help link and register
 * link from its form. It wires both the login button and the password field's enter key to
 * submitLogin. submitLogin shows progress and disables the button while the view model handles the
 * login. When the view is built again for a retry, it shows an error and enables the button again.
 */
package com.lanredor.android.ui.opds.auth

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.lanredor.android.R
import com.lanredor.android.binding.CatalogLoginFragmentBinding
import com.lanredor.android.ui.opds.auth.AuthenticationController.AuthenticationInteraction
import com.lanredor.android.utils.CustomTabLauncher
import com.lanredor.android.utils.delegates.setOnEnterKeyListener
import com.bumptech.glide.Glide

class CatalogLoginFragment : Fragment() {

    /**
     * Assigned in onCreateView; the click listeners that call submitLogin are attached only after
     * this assignment.
     */
    private lateinit var binding: CatalogLoginFragmentBinding
    /**
     * Scoped to the activity, so the interaction set before this fragment was shown is the same
     * instance read here.
     */
    private val viewModel: AuthenticationViewModel by activityViewModels()

    /**
     * Disabling the button blocks a second submit while one is pending; in this file only the
     * retry branch of onCreateView enables it again.
     */
    private fun submitLogin() {
        binding.progressBar.isVisible = true
        binding.login.isEnabled = false

        viewModel.completeLogin(
            OpdsAuthHandler.Login(
                binding.usernameInput.text.toString(),
                binding.passwordInput.text.toString()
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Throws IllegalArgumentException when the current interaction is null or not a Login, so
        // this fragment may only be shown while a login is pending.
        val interaction = requireNotNull(viewModel.interaction as? AuthenticationInteraction.Login)
        val form = interaction.form

        binding = CatalogLoginFragmentBinding.inflate(inflater, container, false)

        binding.progressBar.isVisible = false

        binding.login.setOnClickListener {
            submitLogin()
        }

        binding.passwordInput.setOnEnterKeyListener {
            submitLogin()
        }

        viewModel.setTitle(form.title)

        // A null description hides the view; setting null text below then just leaves it empty.
        binding.description.isVisible = (form.description != null)
        binding.description.text = form.description

        if (form.logoLink != null) {
            // Load the catalog logo into the header image
            Glide
                .with(context)
                .load(form.logoLink.href)
                .asBitmap()
                .fitCenter()
                .into(binding.logo)
            binding.logo.isVisible = true
        } else {
            binding.logo.isVisible = false
        }

        form.usernameLabel?.let {
            binding.usernameInputLayout.hint = it
        }

        form.passwordLabel?.let {
            binding.passwordInputLayout.hint = it
        }

        // Only the first help link is used; an empty list leaves help null and hides the button.
        val help =
            form.helpLinks.firstOrNull()?.let { Uri.parse(it.href) }

        if (help != null) {
            binding.help.isVisible = true
            binding.help.setOnClickListener {
                val intent = Intent(Intent.ACTION_VIEW, help)
                // The chooser asks which app should open the help URI, under the help title.
                startActivity(Intent.createChooser(intent, getString(R.string.help)))
            }
        } else {
            binding.help.isVisible = false
        }

        if (form.registerLink != null) {
            binding.registerContainer.isVisible = true
            binding.register.setOnClickListener {
                CustomTabLauncher.openCustomTab(form.registerLink.href, requireContext())
            }
        } else {
            binding.registerContainer.isVisible = false
        }

        // A retry means the last credentials were rejected, so the error goes on the password
        // field and the loading state from submitLogin is cleared.
        if (interaction.isRetry) {
            binding.passwordInputLayout.error = getString(R.string.login_invalid)
            binding.progressBar.isVisible = false
            binding.login.isEnabled = true
        }

        return binding.root
    }
}
