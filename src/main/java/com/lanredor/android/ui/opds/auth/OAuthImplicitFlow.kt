/*
 * Obtains OPDS OAuth credentials through the implicit grant. retrieveCredentials hands a
 * CallbackListener to the AuthRequestHandler and waits for handleRequest to return. The listener
 * exposes the authenticate URL, and the handler reports back by calling onError or canHandleUrl.
 * Whatever result the listener holds once handleRequest returns becomes the flow's outcome.
 */
package com.lanredor.android.ui.opds.auth

import android.content.Context
import android.net.Uri
import com.lanredor.android.ui.opds.auth.OpdsAuthHandler.AuthRequestHandler
import com.lanredor.android.ui.opds.auth.OpdsAuthHandler.AuthWebCallback
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpException

internal class OAuthImplicitFlow(
    private val documentId: String,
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
        "http://opds-spec.org/auth/oauth/implicit"

    override suspend fun retrieveCredentials(context: Context): Try<Credentials, HttpException> {
        val listener = CallbackListener(documentId, authenticateUrl)
        callback.handleRequest(context, listener)
        // Read only after handleRequest returns. If neither onError nor a matching canHandleUrl
        // call happened, this is still the CANCELLED failure.
        return listener.result
    }

    private class CallbackListener(
        private val documentId: String,
        override val url: String,
    ) : AuthWebCallback {

        /**
         * Starts as CANCELLED so a flow that ends without a callback reports cancellation. Each
         * onError or matching URL overwrites it, so the last call wins.
         */
        var result: Try<Credentials, HttpException> =
            Try.failure(HttpException.CANCELLED)
            private set

        override fun onError(error: HttpException) {
            result = Try.failure(error)
        }

        override fun canHandleUrl(url: String): Boolean {
            val uri = Uri.parse(url)

            if (uri.scheme?.lowercase() != "opds" || uri.host != "authorize") {
                return false
            }

            result = try {
                val id = uri.getQueryParameter("id")
                val accessToken = uri.getQueryParameter("access_token")
                val tokenType = uri.getQueryParameter("token_type")

                if (id == null || accessToken == null || tokenType == null) {
                    throw Exception("Missing `access_token`, `token_type` or `id` query parameters in OPDS callback")
                }

                // The callback must name the same Authentication Document this flow was built for.
                if (documentId != id) {
                    throw Exception(
                        "Expected Authentication Document id $documentId, but received $id"
                    )
                }
                // The comparison is case-insensitive: "Bearer" is accepted.
                if (!tokenType.equals("bearer", ignoreCase = true)) {
                    throw Exception(
                        "Expected `bearer` token type, but received `$tokenType`"
                    )
                }

                // Only the access token is kept: token_type is checked but not stored, and id is
                // dropped.
                Try.success(
                    Credentials.OAuthTokens(
                        access = accessToken,
                    )
                )
            } catch (e: Exception) {
                // Every validation error above is reported as MalformedResponse, with the original
                // exception as cause.
                Try.failure(
                    HttpException(
                        kind = HttpException.Kind.MalformedResponse,
                        cause = e,
                    )
                )
            }

            return true
        }
    }
}
