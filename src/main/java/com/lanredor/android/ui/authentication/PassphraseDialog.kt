/*
 * Shows a bottom sheet that asks for a passphrase and reports the outcome through one callback:
 * the typed text when the user confirms, or null when the sheet closes any other way. The prompt,
 * an optional error and an optional help link come from the constructor. The confirmed flag is
 * shared by confirm() and onDismiss so that each can tell the two cases apart.
 */
package com.lanredor.android.ui.authentication

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanredor.android.R
import com.lanredor.android.binding.LcpAuthenticationDialogBinding
import com.lanredor.android.utils.CustomTabLauncher
import com.lanredor.android.utils.delegates.setOnEnterKeyListener
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class PassphraseDialog(
    private val hint: String,
    private val hintUrl: String? = null,
    private val error: String? = null,
    private val callback: (String?) -> Unit
) : BottomSheetDialogFragment() {

    /**
     * Set only by confirm(); onDismiss reads it to decide whether the close still needs a null
     * report.
     */
    private var confirmed = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = LcpAuthenticationDialogBinding.inflate(inflater)
        binding.prompt.text = getString(R.string.lcp_authentication_prompt_label, hint)
        binding.passphraseInputLayout.error = error
        fun confirm() {
            // Must be set before dismiss(), because dismiss() leads to onDismiss, which would
            // otherwise send null ahead of the passphrase.
            confirmed = true
            dismiss()
            callback(binding.passphraseInput.text.toString())
        }
        binding.btnConfirm.setOnClickListener { confirm() }
        binding.passphraseInput.setOnEnterKeyListener { confirm() }
        binding.btnHelp.apply {
            // With no hintUrl the help button is hidden, so its click handler never sees a null
            // link.
            visibility = if (hintUrl == null) View.GONE else View.VISIBLE
            setOnClickListener { CustomTabLauncher.openCustomTab(hintUrl, context) }
        }
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Back, swipe-down or an outside tap reach here with confirmed still false, so the caller
        // gets null.
        if (!confirmed) {
            callback(null)
        }
    }
}
