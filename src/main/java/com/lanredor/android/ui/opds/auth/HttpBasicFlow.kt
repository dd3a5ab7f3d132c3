/*
 * Runs HTTP Basic login. It asks the user for credentials through the callback and applies them to
 * the given request. If the server accepts that request, it returns them. refreshCredentials
 * ignores the expired credentials and always starts a new prompt, so every refresh involves the
 * user.
 */
package com.lanredor.android.ui.opds.auth

import android.content.Context
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.http.HttpRequest

class HttpBasicFlow constructor(
    /** The HTTP request that the authentication is attempting. */
    private val request: HttpRequest,
    private val form: OpdsAuthHandler.LoginForm,
    private val callback: OpdsAuthHandler.AuthRequestHandler,
    private val httpClient: HttpClient,
) : OpdsAuthHandler {

    override val authType: String
        get() = "http://opds-spec.org/auth/basic"

    override suspend fun refreshCredentials(
        context: Context,
        expiredCredentials: Credentials?
    ): Try<Credentials, HttpException> {
        return tryLogin(context)
    }

    private suspend fun tryLogin(context: Context): Try<Credentials, HttpException> {
        // A null submission means the user dismissed the form, reported as CANCELLED.
        val login = callback.submitLoginForm(context, form)
            ?: return Try.failure(HttpException.CANCELLED)

        val result = validate(login)
        if (result.isSuccess) {
            return Try.success(result.getOrThrow())
        }
        val error = result.exceptionOrNull()!!
        // Only Unauthorized shows the form again; a network or server error ends the flow at once.
        // The retry below recurses, so it stops only on success, cancellation or another kind of
        // error.
        if (error.kind != HttpException.Kind.Unauthorized) {
            return Try.failure(error)
        }
        // Wrong credentials: ask the user again
        return tryLogin(context)
    }

    private suspend fun validate(login: OpdsAuthHandler.Login): Try<Credentials, HttpException> {
        val credentials = Credentials.BasicCredentials(
            username = login.username,
            password = login.password
        )
        // The response body is not used: a successful fetch alone counts as proof, and the same
        // credentials are returned.
        return httpClient.fetch(credentials.applyTo(request))
            .map { credentials }
    }
}
