package com.lanredor.android.ui.onboarding

import android.os.Bundle
import android.view.View
import com.lanredor.android.R
import com.lanredor.android.bean.config.Authentication
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.opds.auth.AuthenticationController
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.utils.delegates.parcelableArg

/**
 * Sign-in step of onboarding. The primary action signs in through the stored authentication
 * matching the configured authentication; the secondary action skips it.
 */
class LoginFragment : BaseStepFragment(R.string.sign_in) {

    companion object Factory {

        fun create(authentication: Authentication): LoginFragment {
            val instance = LoginFragment()
            instance.authentication = authentication
            return instance
        }

    }

    private var authentication: Authentication by parcelableArg()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setPrimaryAction(R.string.sign_in) {
            // Runs within the action itself, so the action completes only when sign-in does.
            // The fragment may be detached before this runs; then nothing happens and the step
            // does not advance.
            val context = context ?: return@setPrimaryAction
            val storedAuthentication = CantookDatabase.getDatabase(context).authenticationDao().findByIdentifier(authentication.identifier)

            // No stored authentication for this identifier means there is nothing to sign in
            // to, so the step is passed.
            if (storedAuthentication == null) {
                viewModel.refreshState()

                return@setPrimaryAction
            }

            val controller = AuthenticationController(
                storedAuthentication.id,
                allowUserInteraction = true,
            )

            controller
                .start(context)
                .onFailure {
                    ToastHelper.showError(context, it, R.string.login_failed)
                }

            // Advances whether sign-in succeeded or failed; a failure only shows a toast.
            viewModel.refreshState()
        }
        setSecondaryAction(R.string.skip) {
            viewModel.refreshState()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
