/*
 * Runs one authentication pass for a stored authentication entry and suspends whenever the flow
 * needs the user. `start` loads the entry by id, fetches its authentication document, picks a
 * supported method and builds a flow handler that calls back into this controller. It then stores
 * the refreshed credentials in the secure token store. When the flow calls `handleRequest` or
 * `submitLoginForm`, the coroutine parks a continuation and launches `AuthenticationActivity`.
 * That activity must later call `completeBrowse`, `completeLogin` or `cancelPending` to let the
 * flow continue.
 */
package com.lanredor.android.ui.opds.auth

import android.content.Context
import android.content.Intent
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.utils.SecureTokenStore
import com.lanredor.android.utils.extensions.readium.createHttpClient
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.http.HttpRequest
import timber.log.Timber

/**
 * When `allowUserInteraction` is false, neither callback opens a screen: the browser request
 * receives a cancellation error and the login form yields null.
 */
class AuthenticationController(
    private val authenticationId: Int,
    private val unauthorizedRequest: HttpRequest? = null,
    private val expiredCredentials: Credentials? = null,
    private val allowUserInteraction: Boolean = true,
) : OpdsAuthHandler.AuthRequestHandler {

    data class Output(
        val credentials: Credentials,
        val flowType: String?,
    )

    sealed class AuthenticationInteraction {
        data class Login(val form: OpdsAuthHandler.LoginForm, val isRetry: Boolean) :
            AuthenticationInteraction()

        data class Browser(val request: OpdsAuthHandler.AuthWebCallback) : AuthenticationInteraction()
    }

    /**
     * Each field holds only the latest suspension of its kind, so a new request replaces the
     * reference to the previous one. Each complete method should be called at most once per
     * suspension.
     */
    private var loginContinuation: CancellableContinuation<OpdsAuthHandler.Login?>? = null
    private var browseContinuation: CancellableContinuation<Unit>? = null

    /**
     * This is false for the first form shown and true for every later form on the same controller.
     * The `Login` interaction captures the value before it is set to true, so the first screen
     * still sees false.
     */
    private var isRetry = false

    override suspend fun handleRequest(
        context: Context,
        request: OpdsAuthHandler.AuthWebCallback
    ) {
        if (!allowUserInteraction) {
            request.onError(HttpException.CANCELLED)
        } else {
            // This suspends until `completeBrowse` resumes it or `cancelPending` cancels it.
            // Cancellation raises a `CancellationException` inside the flow.
            suspendCancellableCoroutine<Unit> { cont ->
                browseContinuation = cont
                openAuthentication(context, AuthenticationInteraction.Browser(request))
            }
        }
    }

    override suspend fun submitLoginForm(
        context: Context,
        form: OpdsAuthHandler.LoginForm
    ): OpdsAuthHandler.Login? {
        if (!allowUserInteraction) {
            return null
        } else {
            // This resumes with whatever `completeLogin` passes, including null.
            return suspendCancellableCoroutine { cont ->
                loginContinuation = cont
                openAuthentication(context, AuthenticationInteraction.Login(form, isRetry))
                isRetry = true
            }
        }
    }

    /**
     * Only a continuation that is present is cancelled, and a null field is skipped. A waiting
     * flow then fails with a cancellation, which `start` reports as `HttpException.CANCELLED`.
     */
    fun cancelPending() {
        loginContinuation?.cancel()
        browseContinuation?.cancel()
    }

    fun completeBrowse() {
        browseContinuation?.resume(Unit)
    }

    fun completeLogin(login: OpdsAuthHandler.Login?) {
        loginContinuation?.resume(login)
    }


    /**
     * Every failure, including a missing entry, no usable method or a failed refresh, ends up as a
     * `Try` failure rather than being thrown to the caller.
     */
    suspend fun start(context: Context): Try<Output, HttpException> {
        val db = CantookDatabase.getDatabase(context)
        val authenticationDao = db.authenticationDao()
        val secureTokenStore = SecureTokenStore.getInstance(context)

        val client = HttpClient.createHttpClient(context, opdsAuthentication = false)
        val flowFactory = AuthenticationFlowFactory(this, client)

        return try {
            // Hole Authentifizierung aus der Datenbank
            val authentication = authenticationDao.findById(authenticationId)
                ?: throw IllegalArgumentException("Authentication not found for ID $authenticationId")

            val href = authentication.identifier

            // Hole Authentication Document
            val document = AuthenticationDocument.fetchAuthenticationDocument(context, href)
                .getOrThrow()

            val authMethod = document.selectAuthentication()
                ?: throw Exception("No supported authentication found in the Authentication Document")

            val handler = flowFactory.createHandler(
                document,
                authMethod,
                unauthorizedRequest
            ) ?: throw Exception("No authentication flow created from the Authentication Document")

            // The result is a `Try`, and `getOrThrow` below throws on failure, so nothing is
            // written when the refresh fails.
            val credentials = handler.refreshCredentials(context, expiredCredentials)

            writeCredentials(secureTokenStore, authentication.identifier, credentials.getOrThrow())

            Try.success(Output(credentials.getOrThrow(), handler.authType))
        } catch (e: Exception) {
            // Kotlin's coroutine `CancellationException` is this same JVM type, so a cancelled
            // suspension matches here. For example, `cancelPending` during login leads to
            // `Try.failure(HttpException.CANCELLED)` without logging.
            if (e is CancellationException || (e as? HttpException)?.kind == HttpException.Kind.Cancelled) {
                Try.failure(HttpException.CANCELLED)
            } else {
                Timber.e(e)
                // Any other exception is logged and wrapped, so even an `IllegalArgumentException`
                // for an unknown id reaches the caller as an `HttpException`.
                Try.failure(HttpException.wrap(e))
            }
        }
    }

    private fun writeCredentials(
        secureTokenStore: SecureTokenStore,
        identifier: String,
        credentials: Credentials
    ) {
        // Credentials are stored under the authentication entry's identifier. For OAuth, a refresh
        // token is saved only when one is present.
        when (credentials) {
            is Credentials.OAuthTokens -> {
                secureTokenStore.saveAccessToken(identifier, credentials.access)
                credentials.refresh?.let { secureTokenStore.saveRefreshToken(identifier, it) }
            }

            is Credentials.BasicCredentials -> {
                secureTokenStore.saveUsername(identifier, credentials.username)
                secureTokenStore.savePassword(identifier, credentials.password)
            }
        }
    }

    private fun openAuthentication(context: Context, interaction: AuthenticationInteraction) {
        // The controller itself is handed over so the activity can complete or cancel the pending
        // request. A new task lets a non-activity context (the application) start the screen.
        val intent = AuthenticationActivity.IntentFactory.createIntent(context, this, interaction, Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

}
