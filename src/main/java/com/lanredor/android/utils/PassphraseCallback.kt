/*
 * Bridges a passphrase dialog to a suspended coroutine: invoking it with the entered passphrase,
 * or null, resumes the waiting caller with that value.
 */
package com.lanredor.android.utils

import kotlinx.coroutines.CancellableContinuation
import org.readium.r2.lcp.LcpAuthenticating.AuthenticatedLicense
import org.readium.r2.lcp.LcpAuthenticating.AuthenticationReason
import kotlin.coroutines.resume

internal class PassphraseCallback(
    private val cont: CancellableContinuation<String?>,
    private val readiumService: ReadiumService,
    private val license: AuthenticatedLicense,
    private val reason: AuthenticationReason,
) : (String?) -> Unit {
    override fun invoke(passphrase: String?) {
        // Skips a continuation that is cancelled or already resumed, since resuming one twice
        // would throw.
        if (cont.isActive) {
            cont.resume(passphrase)
        }
    }
}
