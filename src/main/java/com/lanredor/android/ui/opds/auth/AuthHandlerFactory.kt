package com.lanredor.android.ui.opds.auth

import org.readium.r2.shared.util.http.HttpRequest

/**
 * A null result means the mechanism is unsupported or not allowed, so callers must handle having
 * no handler. unauthorizedRequest may also be null.
 */
interface AuthHandlerFactory {
    /**
     * Returns an OPDS Auth Handler implementation to handle authentication for the given
     * `authentication` document.
     *
     * @param unauthorizedRequest Last HTTP request which returned a 401 Unauthorized error. Note
     *  that this can be null, but some authentication mechanism might depend on it.
     * @return `OpdsAuthHandler?` should be null if the authentication mechanism is not supported/allowed.
     */
    fun createHandler(
        document: AuthenticationDocument,
        authentication: AuthenticationDocument.Authentication,
        unauthorizedRequest: HttpRequest?
    ): OpdsAuthHandler?
}
