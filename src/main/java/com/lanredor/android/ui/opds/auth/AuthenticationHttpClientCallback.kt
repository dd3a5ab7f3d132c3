package com.lanredor.android.ui.opds.auth

import android.content.Context
import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.data.database.dao.AuthenticationDao
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.http.HttpRequest
import org.readium.r2.shared.util.mediatype.MediaType
import timber.log.Timber

/**
 * Intercepts HTTP requests for HTTP client to apply the cached credentials.
 * Launches authentication controller to get credentials from user when encounters
 * unauthorized response.
 *
 * @property context                       Context to launch authentication activity
 * @property allowUserInteraction          If true, users are able to interact with authentication process.
 *                                         Otherwise, any request to user interaction will be skipped
 * @property authenticationDao             Used here to save and retrieve authentication information
 * @property authenticationCredentialsDao  Used here to save and obtain credentials
 * @property catalogId                     If not null and not -1, it will be used as the catalog id of the saved Authentication
 */
class AuthenticationHttpClientCallback(
        private val context: Context,
        private val allowUserInteraction: Boolean,
        private val authenticationDao: AuthenticationDao,
        private val authenticationCredentialsDao: AuthenticationCredentialsDao,
        private val catalogId: Int? = null,
) : DefaultHttpClient.Callback {


    /**
     * In-memory only and keyed by the exact request URL, so another path or query string gets no
     * credentials until it is recovered itself.
     */
    private val credentialsByUrl = mutableMapOf<String, Credentials>()

    /**
     * A null value drops the entry, so the next request to that URL starts without credentials.
     */
    private fun cacheCredentials(request: HttpRequest, credentials: Credentials?) {
        if (credentials == null) {
            credentialsByUrl.remove(request.url)
        } else {
            credentialsByUrl[request.url] = credentials
        }
    }

    private suspend fun authenticate(authenticationId: Int, unauthorizedRequest: HttpRequest, expiredCredentials: Credentials?) : Try<Credentials, HttpException> {
        val controller = AuthenticationController(
                authenticationId,
                unauthorizedRequest,
                expiredCredentials,
                allowUserInteraction
        )

        val result = controller.start(context)

        return if (result.isSuccess) {
            Try.success(result.getOrThrow().credentials)
        } else {
            // A failed Kotlin Result always carries an exception, so this !! does not throw.
            Try.failure(result.exceptionOrNull()!!)
        }
    }

    /**
     * Reuses the Authentication row with the same identifier and only refreshes its title.
     * Otherwise it inserts a new row. Returns the row id either way.
     */
    private suspend fun saveAuthentication(document: AuthenticationDocument): Int {
        val equivalentAuthenticationId = authenticationDao.findIdByIdentifier(document.id)?.toInt()

        return equivalentAuthenticationId?.also {
            authenticationDao.updateTitleFromDocument(document)
        } ?: run {
            // A catalogId of -1 is stored as null, the same as no catalog.
            val authentication = Authentication(
                catalog_id = catalogId.takeIf { it != -1 },
                identifier = document.id,
                title = document.title,
                type = document.selectAuthentication()?.type ?: ""
            )
            authenticationDao.insert(authentication).toInt()
        }
    }

    /**
     * Performs authentication

     * @param request that was unauthorized
     * @param error that was caught
     * @return credentials, in some cases relogin for existing credentials, if the user provided other
     * credentials.
     *
     */
    private suspend fun tryRecover(request: HttpRequest, error: HttpException): Try<Credentials, HttpException> {
        // If not considered unauthorized, don't even bother
        if (error.kind != HttpException.Kind.Unauthorized)
            return Try.failure(error)

        // If we don't know anything about the authentication data, screw it.
        val mediaType = error.mediaType ?: return Try.failure(error)
        // Only OPDS authentication or OPDS 2 bodies are parsed. Any other 401 passes through
        // unchanged.
        if (!mediaType.matchesAny(MediaType.OPDS_AUTHENTICATION, MediaType.OPDS2))
            return Try.failure(error)

        // This is where the remote authentication data for this URL is stored.
        val body = error.body ?: return Try.failure(error)

        // Just read authentication document
        val document = AuthenticationDocument.parseBytes(body) ?: return Try.failure(error)

        // Try to reuse credentials (already asked once)
        val triedCredentials = credentialsByUrl[request.url]

        // Check if there are valid credentials (usually the case, except the first time)
        val reloadedCredentials = authenticationCredentialsDao.get(document.id)

        // Just in case we already tried reloaded credentials, just disconnect
        val newCredentials = if (reloadedCredentials != null && reloadedCredentials == triedCredentials) {
            // The stored credentials were already sent to this URL and still got a 401. They are
            // deleted and the user is asked again below.
            authenticationCredentialsDao.delete(document.id)
            cacheCredentials(request, null)

            null
        } else {
            reloadedCredentials
        }

        // Stored credentials not yet tried for this URL are used without user interaction. They
        // are cached so the retried request carries them.
        if (newCredentials != null) {
            cacheCredentials(request, newCredentials)
            return Try.success(newCredentials)
        }

        // Save an authentication for the new authentication type
        val authenticationId = saveAuthentication(document)
        return authenticate(authenticationId, request, triedCredentials).also {
            if (it.isSuccess) {
                val credentials = it.getOrThrow()

                // If we tried using the same credential and it failed...
                // Just get angry
                if (triedCredentials == credentials) {
                    // Retrying with the same credentials that were just rejected would loop, so
                    // the original 401 is returned instead.
                    return Try.failure(error)
                }

                // Cache whatever new credentials we have, and also have them saved
                cacheCredentials(request, credentials)
                authenticationCredentialsDao.save(credentials, document.id)
            } else {
                Timber.e(it.exceptionOrNull()!!)
                // The caller sees the original HTTP error, not the controller's failure.
                return Try.failure(error)
            }
        }
    }
    override suspend fun onRecoverRequest(
        request: HttpRequest,
        error: HttpException
    ): Try<HttpRequest, HttpException> {
        val result = tryRecover(request, error)
        return if (result.isSuccess) {
            Try.success(result.getOrThrow().applyTo(request))
        } else {
            Try.failure(result.exceptionOrNull()!!)
        }
    }

    override suspend fun onRequestFailed(request: HttpRequest, error: HttpException) {
        FirebaseCrashlytics.getInstance().log("AuthenticationHttpClientCallback.onRequestFailed(${request.method.name}, ${request.url}, ${error.localizedMessage})")
    }

    override suspend fun onStartRequest(request: HttpRequest): Try<HttpRequest, HttpException> {
        FirebaseCrashlytics.getInstance().log("AuthenticationHttpClientCallback.onStartRequest(${request.method.name}, ${request.url})")
        // Requests with no cached credentials for their exact URL go out unchanged, and this step
        // never fails.
        val newRequest = credentialsByUrl[request.url]?.applyTo(request) ?: request
        return Try.success(newRequest)
    }
}
