/*
 * Provides the shared OAuth token refresh for authentication flows, whose subclasses supply only
 * the full login in retrieveCredentials. refreshCredentials first posts the expired refresh token
 * to refreshUrl as a refresh_token grant. It parses the JSON reply through AccessTokenResponse
 * into OAuthTokens. Any failure along that path falls back to retrieveCredentials: a missing
 * token, a missing URL, an HTTP error or a malformed body. The URLs, the auth callback and the
 * HTTP client are fixed at construction and visible to subclasses.
 */
package com.lanredor.android.ui.opds.auth

import android.content.Context
import com.lanredor.android.ui.opds.auth.Credentials.OAuthTokens
import org.json.JSONObject
import org.readium.r2.shared.extensions.optNullableString
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.http.HttpRequest

abstract class OAuthBaseFlow(
    protected val authenticateUrl: String,
    protected val refreshUrl: String?,
    protected val callback: OpdsAuthHandler.AuthRequestHandler,
    protected val httpClient: HttpClient
) : OpdsAuthHandler {

    /**
     * Runs a complete authentication; it is called only when the token refresh fails.
     */
    abstract suspend fun retrieveCredentials(context: Context): Try<Credentials, HttpException>

    override suspend fun refreshCredentials(
        context: Context,
        expiredCredentials: Credentials?
    ): Try<Credentials, HttpException> {
        // Refreshing the expired tokens is tried first, a full authentication is the fallback.
        val refreshed = refreshCredentials(expiredCredentials)
        // The refresh error is dropped, and the caller sees only the outcome of
        // retrieveCredentials.
        if (refreshed.isSuccess) {
            return Try.success(refreshed.getOrThrow())
        }
        return retrieveCredentials(context)
    }

    private suspend fun refreshCredentials(
        expiredCredentials: Credentials?
    ): Try<Credentials, HttpException> {

        // Only OAuthTokens carry a refresh token, so null or any other credential type ends in the
        // failure below.
        val refreshToken = (expiredCredentials as? OAuthTokens)?.refresh

        if (refreshToken == null || refreshUrl == null) {
            return Try.failure(
                HttpException(
                    HttpException.Kind.BadRequest,
                    cause =
                        Exception("No refresh token or refresh URL provided, impossible to refresh the OAuth token")
                )
            )
        }

        // Sends an OAuth 2.0 refresh grant as a form-encoded POST body.
        val request = HttpRequest.Builder(url = refreshUrl)
            .setPostForm(
                formData = mapOf(
                    "grant_type" to "refresh_token",
                    "refresh_token" to refreshToken
                )
            )
            .build()

        return httpClient.fetch(request)
            .map { response ->
                try {
                    AccessTokenResponse.fromJson(response.body).toCredentials()
                } catch (e: Exception) {
                    // This return exits refreshCredentials itself, not just the lambda. It turns
                    // parse errors, including invalid JSON thrown by JSONObject, into a
                    // MalformedResponse failure.
                    return Try.failure(
                        HttpException(
                            HttpException.Kind.MalformedResponse,
                            cause = e
                        )
                    )
                }
            }
    }


    /**
     * token_type is required when parsing, but it is not carried into the resulting credentials.
     */
    data class AccessTokenResponse(
        val tokenType: String,
        val accessToken: String,
        val refreshToken: String?
    ) {

        fun toCredentials(): Credentials {
            return OAuthTokens(
                access = accessToken,
                refresh = refreshToken
            )
        }

        companion object {
            /**
             * Example: {"token_type":"bearer","access_token":"abc"} gives tokenType "bearer",
             * accessToken "abc" and refreshToken null; without access_token it throws.
             */
            fun fromJson(data: ByteArray): AccessTokenResponse {
                val json = JSONObject(data.toString(Charsets.UTF_8))
                val tokenType: String? = json.optNullableString("token_type")
                val accessToken: String? = json.optNullableString("access_token")

                if (tokenType == null || accessToken == null)
                    throw Exception("Missing token_type or access_token in OAuth access token response")

                // refresh_token is optional; if the server omits it, the new tokens have no
                // refresh value, and the next refresh goes straight to retrieveCredentials.
                return AccessTokenResponse(
                    tokenType = tokenType,
                    accessToken = accessToken,
                    refreshToken = json.optNullableString("refresh_token")
                )
            }
        }
    }
}
