/*
 * Models the two supported kinds of credentials. Each kind fixes its Authorization header value at
 * construction, and applyTo returns a copy of a request with that header set. The factory prefers
 * basic credentials when both the username and the password are given, then tokens, and otherwise
 * returns null.
 */
package com.lanredor.android.ui.opds.auth

import java.io.Serializable
import org.readium.r2.shared.util.http.HttpRequest

sealed class Credentials(val authorization: String? = null) : Serializable {

    companion object Factory {
        fun create(
            username: String? = null,
            password: String? = null,
            accessToken: String? = null,
            refreshToken: String? = null
        ): Credentials? {
            if (username != null && password != null) {
                return BasicCredentials(username, password)
            }
            if (accessToken != null) {
                return OAuthTokens(accessToken, refreshToken)
            }
            return null
        }
    }

    /**
     * Returns the request unchanged when there is no header value, although both subclasses always
     * pass one.
     */
    fun applyTo(request: HttpRequest): HttpRequest =
        if (authorization != null)
            request.buildUpon().setHeader("Authorization", authorization).build()
        else request

    data class BasicCredentials(val username: String, val password: String) :
        Credentials(okhttp3.Credentials.basic(username, password)) {
        /**
         * Masks the password so that printing or logging the object does not show it.
         */
        override fun toString() = "Basic(username: $username, password: ***)"
    }

    data class OAuthTokens(val access: String, val refresh: String? = null) : Credentials("Bearer $access") {
        override fun toString() = "OAuthTokens(access: ***, refresh: ${if (refresh != null) "***" else null})"
    }
}
