/*
 * Implements the authentication presenter. It exposes stored authentications as a database Flow,
 * deletes an authentication together with its saved credentials, and loads the user's bookshelf.
 * Loading a shelf fetches the authentication document at the authentication's identifier and picks
 * its OPDS 2 link with the shelf relation. It then fetches that feed through OpdsClient and passes
 * the parsed result to the view. Shelf loading and deletion catch exceptions, log them with Timber
 * and call a view error method instead of throwing.
 */
package com.lanredor.android.presenter.impl

import android.content.Context
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.presenter.AuthenticationContract.AuthenticationPresenter
import com.lanredor.android.presenter.AuthenticationContract.AuthenticationView
import com.lanredor.android.ui.opds.OpdsClient
import com.lanredor.android.ui.opds.auth.AuthenticationDocument
import com.lanredor.android.ui.opds.auth.AuthenticationCredentialsDao
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import mvp.base.presenter.BasePresenterImpl
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.mediatype.MediaType
import timber.log.Timber

class AuthenticationPresenterImpl : BasePresenterImpl<AuthenticationView>(), AuthenticationPresenter,
    CoroutineScope {

    /**
     * MainScope supplies coroutineContext below, so coroutines launched on this presenter use the
     * main dispatcher with a SupervisorJob.
     */
    private val scope = MainScope()

    override fun getAuthentications(context: Context): Flow<List<Authentication>> =
        CantookDatabase.getDatabase(context).authenticationDao().observeAll()

    /**
     * Called only from getBookShelfBooks, whose try/catch also covers anything thrown in here.
     */
    private suspend fun fetchShelfFeed(
        context: Context,
        link: Link,
        authTitle: String,
        authHref: String
    ) {
        val href = link.href
        val opdsClient = OpdsClient(
            context,
            true,
            null
        )
        // Success and failure are tested separately, but a Result is always exactly one of them,
        // so only one branch runs.
        opdsClient.get(href).also {
            if (it.isSuccess) {
                // getOrThrow cannot throw here because isSuccess was just checked.
                view?.showShelfFeed(it.getOrThrow(), link.href, authTitle)
            }
            if (it.isFailure) {
                // The non-null assertion holds because a failed Result always carries an
                // exception.
                val exception = it.exceptionOrNull()!!
                Timber.e(exception as HttpException)
                view?.showShelfError()
            }
        }
    }

    override suspend fun getBookShelfBooks(context: Context, authentication: Authentication) {
        // The identifier is passed on as the location of the authentication document.
        val authHref = authentication.identifier
        try {
            // getOrThrow on the next statement turns a failed document fetch into an exception
            // handled by the catch below.
            val documentResult = AuthenticationDocument.fetchAuthenticationDocument(context, authHref)
            // The shelf is the OPDS 2 feed linked with the shelf relation
            val shelfLink = documentResult.getOrThrow().links.firstOrNull {
                // A link qualifies only if it has both the shelf rel and an OPDS 2 media type, so
                // a shelf link of another type is skipped. The first qualifying link wins.
                it.rels.contains("http://opds-spec.org/shelf")
                        && it.mediaType.matches(MediaType.Companion.OPDS2)
            }
            // A document without a qualifying link is reported the same way as a failed fetch.
            if (shelfLink == null) {
                view?.showShelfError()
            } else {
                fetchShelfFeed(
                    context,
                    shelfLink,
                    authentication.title,
                    authHref
                )
            }
        } catch (e: Exception) {
            // Errors from either fetch end here in showShelfError instead of reaching the caller.
            Timber.e(e)
            view?.showShelfError()
        }
    }

    override suspend fun deleteAuthentication(context: Context, authentication: Authentication) {
        try {
            // The view hears of the deletion only after both deletes return without throwing.
            // Otherwise it gets showDeleteError.
            AuthenticationCredentialsDao(context).delete(authentication.identifier)
            // Credentials are removed before the row, so if this delete throws, the credentials
            // are already gone.
            authentication.deleteSelf(context)
            view?.onAuthenticationDeleted(authentication)
        } catch (e: Exception) {
            Timber.e(e)
            view?.showDeleteError()
        }
    }

    /**
     * Empty, so a change notification has no effect in this presenter.
     */
    override fun onAuthenticationChanged(context: Context, authentication: Authentication) {

    }

    /**
     * Backed by the MainScope field, so this presenter acts as that scope.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
}
