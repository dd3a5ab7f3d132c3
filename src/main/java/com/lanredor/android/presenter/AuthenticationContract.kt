/*
 * Declares the two halves of the screen for stored authentications. The presenter reads, deletes
 * and loads bookshelves for Authentication rows. The view receives callbacks for progress, a
 * loaded shelf feed, errors, selection, the empty state and a finished deletion.
 */
package com.lanredor.android.presenter

import app.book.contract.BaseView
import android.content.Context
import com.lanredor.android.data.database.bean.Authentication
import kotlinx.coroutines.flow.Flow
import org.readium.r2.shared.opds.ParseData

/**
 * 认证接口
 */
interface AuthenticationContract {
    interface AuthenticationPresenter {
        fun onAuthenticationChanged(
            context: Context,
            authentication: Authentication
        )

        /**
         * Returns a Flow, so callers collect it to get each new list rather than a single
         * snapshot.
         */
        fun getAuthentications(context: Context): Flow<List<Authentication>>
        suspend fun getBookShelfBooks(context: Context, authentication: Authentication)
        suspend fun deleteAuthentication(context: Context, authentication: Authentication)
    }

    interface AuthenticationView : BaseView {

        fun onAuthenticationDeleted(authentication: Authentication)
        fun showProgress()
        fun hideProgress()
        /**
         * In the implementation shown, moreUrl is the shelf link's href and title is the
         * authentication's title.
         */
        fun showShelfFeed(parseData: ParseData?, moreUrl: String, title: String)
        fun showDeleteError()
        fun showShelfError()
        fun onAuthenticationSelected(authentication: Authentication)
        fun showEmptyState()

    }
}
