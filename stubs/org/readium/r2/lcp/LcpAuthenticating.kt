// Stand-in for Readium's org.readium.r2.lcp.LcpAuthenticating (not served by any registry here):
// what an app implements to supply an LCP passphrase. The refusing LcpService never asks for one.
package org.readium.r2.lcp

import org.readium.r2.lcp.license.model.components.Link

interface LcpAuthenticating {

    suspend fun retrievePassphrase(
        license: AuthenticatedLicense,
        reason: AuthenticationReason,
        allowUserInteraction: Boolean,
        sender: Any? = null
    ): String?

    enum class AuthenticationReason { PassphraseNotFound, InvalidPassphrase }

    class AuthenticatedLicense(val hint: String, val hintLink: Link?)
}
