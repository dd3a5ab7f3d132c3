/*
 * Hosts a catalog sign-in screen. The companion's createIntent stores the controller and
 * interaction in a static field, and the view model factory reads them back when the activity
 * builds its view model. onCreate then shows either the OAuth browser fragment or the login form,
 * based on that interaction. The activity shows the view model's title in its toolbar and closes
 * itself once isFinished turns true. Leaving before the view model finishes, other than for a
 * configuration change, cancels the pending request.
 */
package com.lanredor.android.ui.opds.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lanredor.android.R
import com.lanredor.android.binding.CatalogAuthenticationActivityBinding
import com.lanredor.android.ui.common.BackPressHandler
import com.lanredor.android.ui.opds.auth.AuthenticationController.AuthenticationInteraction

class AuthenticationActivity : AppCompatActivity() {

    private val viewModel: AuthenticationViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = CatalogAuthenticationActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The fragment is picked once, on first creation, from the interaction; any other interaction
        // shows no fragment.
        if (savedInstanceState == null) viewModel.let {
            when (val interaction = it.interaction) {
                is AuthenticationInteraction.Browser -> {
                    showFragment(OauthLoginFragment())
                }

                is AuthenticationInteraction.Login -> {
                    showFragment(CatalogLoginFragment())
                }
                else -> {}
            }
        }

        viewModel.title.observe(
            this,
            object : Observer<String?> {
                override fun onChanged(title: String?) {
                    supportActionBar?.title = title
                }
            }
        )

        viewModel.isFinished.observe(
            this,
            object : Observer<Boolean> {
                override fun onChanged(isFinished: Boolean) {
                    if (isFinished) {
                        finish()
                    }
                }
            }
        )
    }

    /**
     * Reads the lateinit companion field, so createIntent must have run in this process before the
     * view model is first requested; otherwise reading the field throws
     * UninitializedPropertyAccessException.
     */
    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory =
        AuthenticationViewModel.factory(controller.first, controller.second)

    override fun onDestroy() {
        super.onDestroy()
        // A completed login or browse has nothing left to cancel; the controller may already be
        // waiting on the next screen.
        if (viewModel.isFinished.value != true && !isChangingConfigurations) viewModel.cancelPending()
    }

    override fun onSupportNavigateUp(): Boolean {
        val authFragment = findAuthFragment()
        // Up navigation goes to the shown fragment first. The activity closes only when that
        // fragment is not a BackPressHandler or does not handle the press.
        if (authFragment is BackPressHandler && authFragment.handleBackPress()) {
            return true
        }
        finish()
        return true
    }

    private fun findAuthFragment(): Fragment? =
        supportFragmentManager.findFragmentByTag(AUTH_FRAGMENT_NAME)

    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().apply {
            // findAuthFragment looks up this fixed tag, and replace keeps at most one auth
            // fragment in the container.
            replace(R.id.container, fragment, AUTH_FRAGMENT_NAME)
            commit()
        }
    }

    companion object IntentFactory {

        fun createIntent(
            context: Context,
            controller: AuthenticationController,
            interaction: AuthenticationInteraction,
            flags: Int = 0

        ): Intent {
            // Overwrites any earlier pair, so the most recently created intent decides which
            // controller and interaction the next activity instance uses.
            this.controller = Pair(controller, interaction)
            return Intent(context, AuthenticationActivity::class.java).apply {
                this.flags = flags
            }
        }

        private const val AUTH_FRAGMENT_NAME = "authFragment"
        private lateinit var controller: Pair<AuthenticationController, AuthenticationInteraction>
    }
}
