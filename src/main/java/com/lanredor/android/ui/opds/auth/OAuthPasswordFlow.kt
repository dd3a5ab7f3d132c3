/*
 * Obtains OPDS OAuth credentials through the password grant. retrieveCredentials asks the
 * AuthRequestHandler for a login. validate then POSTs it as a form to the authenticate URL and
 * turns the JSON AccessTokenResponse into Credentials. If the server rejects the login as
 * Unauthorized or BadRequest, the form is shown again through recursion. This repeats until the
 * user cancels, the login succeeds or another error occurs.
 */
package com.lanredor.android.ui.opds.auth

import android.content.Context
import com.lanredor.android.ui.opds.auth.OpdsAuthHandler.AuthRequestHandler
import com.lanredor.android.ui.opds.auth.OpdsAuthHandler.Login
import com.lanredor.android.ui.opds.auth.OpdsAuthHandler.LoginForm
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.http.HttpRequest

internal class OAuthPasswordFlow(
    private val form: LoginForm,
    authenticateUrl: String,
    refreshUrl: String?,
    callback: AuthRequestHandler,
    httpClient: HttpClient,
) : OAuthBaseFlow(
    authenticateUrl = authenticateUrl,
    refreshUrl = refreshUrl,
    callback = callback,
    httpClient = httpClient,
) {

    override val authType: String =
        "http://opds-spec.org/auth/oauth/password"

    override suspend fun retrieveCredentials(context: Context): Try<Credentials, HttpException> {
        // A null login means the user dismissed the form. That cancellation is the only way out of
        // the re-prompt loop other than success or a non-login error.
        val login = callback.submitLoginForm(context, form)
            ?: return Try.failure(HttpException.CANCELLED)

        val result = validate(login)
        if (result.isSuccess) {
            return Try.success(result.getOrThrow())
        }
        val e = result.exceptionOrNull()!!
        // For example, a wrong password answered with Unauthorized prompts again, while a network
        // error is returned at once.
        if (e.kind !in listOf(HttpException.Kind.Unauthorized, HttpException.Kind.BadRequest)) {
            return Try.failure(e)
        }
        // Rejected login: ask for the credentials again.
        return retrieveCredentials(context)
    }

    /**
     * Sends grant_type=password with the username and password as form fields.
     */
    internal suspend fun validate(login: Login): Try<Credentials, HttpException> {
        val request =
            HttpRequest.Builder(authenticateUrl)
                .setPostForm(
                    mapOf(
                        "grant_type" to "password",
                        "username" to login.username,
                        "password" to login.password
                    )
                )
                .build()

        // Transport and HTTP failures pass through unchanged as the flow's error.
        val fetchResult = httpClient.fetch(request)
        return if (fetchResult.isSuccess) {
            val response = fetchResult.getOrThrow()
            try {
                // A body that fails to parse or convert becomes a MalformedResponse failure, with
                // the parse error kept as cause.
                Try.success(AccessTokenResponse.fromJson(response.body).toCredentials())
            } catch (e: Exception) {
                Try.failure(
                    HttpException(
                        kind = HttpException.Kind.MalformedResponse,
                        cause = e,
                    )
                )
            }
        } else {
            Try.failure(fetchResult.exceptionOrNull()!!)
        }
    }
}
