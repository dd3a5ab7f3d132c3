/*
 * Supplies a fixed passphrase to LCP authentication when the reason is that no passphrase was
 * found. Every other reason goes to the fallback authenticator with the same arguments.
 */
package com.lanredor.android.drm

import org.readium.r2.lcp.LcpAuthenticating
import org.readium.r2.lcp.LcpAuthenticating.AuthenticatedLicense
import org.readium.r2.lcp.LcpAuthenticating.AuthenticationReason

data class LCPPassphrase(
    val passphrase: String,
    val fallback: LcpAuthenticating
): LcpAuthenticating {

    override suspend fun retrievePassphrase(
        license: AuthenticatedLicense,
        reason: AuthenticationReason,
        allowUserInteraction: Boolean,
        sender: Any?
    ): String? {
        return when (reason) {
            AuthenticationReason.PassphraseNotFound -> passphrase
            else -> fallback.retrievePassphrase(license, reason, allowUserInteraction, sender)
        }
    }

}
