package com.lanredor.android.ui.opds.auth

import android.content.Context
import java.io.UnsupportedEncodingException
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpException

/**
 * A handler for a logical authentication mechanism, such as Basic Auth, OAuth Password or
 * OAuth Implicit.
 */
interface OpdsAuthHandler {

    /**
     * The logical authentication type identifier handled, e.g. "http://opds-spec.org/auth/oauth/implicit"
     */
    val authType: String

    /**
     * Try to refresh the credentials provided by this handler.
     *
     * @param context Android Context.
     * @param expiredCredentials OPDS Credentials that expired for this handler.
     * @return New OPDS Credentials for the handled authentication type.
     */
    @Throws(UnsupportedEncodingException::class)
    suspend fun refreshCredentials(
        context: Context,
        expiredCredentials: Credentials? = null
    ): Try<Credentials, HttpException>

    /**
     * A handler for requests relative to an authentication type.
     */
    interface AuthRequestHandler {

        /**
         * Submits an authentication sent by the user for the login form.
         *
         * @param context Android Context.
         * @param form The login form description.
         * @return The submitted username and password, or null.
         */
        suspend fun submitLoginForm(context: Context, form: LoginForm): Login? {
            // By default no login is submitted, so a handler that never shows a login form can
            // leave this method as is.
            return null
        }

        /**
         * Handle an authentication request.
         *
         * @param context Android Context.
         * @param request An object representing the authentication request's context.
         */
        suspend fun handleRequest(context: Context, request: AuthWebCallback) {
        }
    }

    /**
     * Every field except helpLinks may be null, so the form must cope with a missing title,
     * description, labels or links. helpLinks cannot be null; when there are none it is empty.
     */
    data class LoginForm(
        val title: String?,
        val description: String?,
        val usernameLabel: String?,
        val passwordLabel: String?,
        val logoLink: Link?,
        val registerLink: Link?,
        val helpLinks: List<Link>
    )

    /**
     * Both fields are non-null, so a returned Login always carries a username and a password,
     * though either may be an empty string.
     */
    data class Login(val username: String, val password: String)

    /**
     * An object representing the authentication request's context.
     *
     * @property url The URL of the page that was requested.
     */
    interface AuthWebCallback {
        val url: String

        /**
         * Checks whether the URL can be handled by the delegate.
         *
         * @param url The URL to check.
         * @return `true` if the URL can be handled.
         */
        fun canHandleUrl(url: String): Boolean

        /**
         * Notifies the user that the authentication failed.
         *
         * @param error A potential error explaining the URL handling failure.
         */
        fun onError(error: HttpException)
    }

    /**
     * These are the values an authType can take and the types an AuthHandlerFactory chooses a
     * handler for. They must match the authentication type strings exactly.
     */
    companion object {
        const val AUTH_TYPE_BASIC = "http://opds-spec.org/auth/basic"
        const val AUTH_TYPE_PASSWORD = "http://opds-spec.org/auth/oauth/password"
        const val AUTH_TYPE_IMPLICIT = "http://opds-spec.org/auth/oauth/implicit"
    }
}
