/*
 * Saves, reads and removes a catalog's credentials in SecureTokenStore under one identifier, and
 * moves every call onto the IO dispatcher. save first clears all four entries, so nothing from an
 * earlier save stays behind. get prefers OAuth tokens and falls back to basic credentials only
 * when both the username and the password are present.
 */
package com.lanredor.android.ui.opds.auth

import android.content.Context
import com.lanredor.android.ui.opds.auth.Credentials.BasicCredentials
import com.lanredor.android.ui.opds.auth.Credentials.OAuthTokens
import com.lanredor.android.utils.SecureTokenStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AuthenticationCredentialsDao(private val secureTokenStore: SecureTokenStore) {

    constructor(context: Context) : this(SecureTokenStore.getInstance(context))

    suspend fun save(credentials: Credentials, identifier: String) = withContext(Dispatchers.IO) {
        // Replace any previously saved credentials
        delete(identifier)

        when (credentials) {
            is BasicCredentials -> {
                secureTokenStore.saveUsername(identifier, credentials.username)
                secureTokenStore.savePassword(identifier, credentials.password)
            }
            is OAuthTokens -> {
                secureTokenStore.saveAccessToken(identifier, credentials.access)
                // A missing refresh token is not stored; the delete call above has already removed
                // any old one.
                credentials.refresh?.let { secureTokenStore.saveRefreshToken(identifier, it) }
            }
        }
    }

    suspend fun get(identifier: String) = withContext(Dispatchers.IO) {
        val accessToken = secureTokenStore.getAccessToken(identifier)
        // An access token is enough on its own, and the refresh token may come back null.
        if (accessToken != null) {
            return@withContext OAuthTokens(
                accessToken,
                secureTokenStore.getRefreshToken(identifier)
            )
        }
        val username = secureTokenStore.getUsername(identifier)
        val password = secureTokenStore.getPassword(identifier)
        // A username without a password, or a password without a username, leads to null.
        if (username != null && password != null) {
            return@withContext BasicCredentials(username, password)
        }

        return@withContext null
    }

    suspend fun delete(identifier: String) = withContext(Dispatchers.IO) {
        secureTokenStore.removeAccessToken(identifier)
        secureTokenStore.removeRefreshToken(identifier)
        secureTokenStore.removeUsername(identifier)
        secureTokenStore.removePassword(identifier)
    }
}
