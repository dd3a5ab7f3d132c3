/*
 * Fetches OPDS feeds and hands the results to the attached HomeView. The presenter is its own
 * CoroutineScope backed by a MainScope, so each launch starts on the main dispatcher and the view
 * callbacks run there once the suspending get returns. Success and failure of the returned Result
 * go to separate view methods.
 */
package com.lanredor.android.presenter.impl

import android.content.Context
import com.lanredor.android.bean.HomeBookBlockBean
import com.lanredor.android.presenter.HomeContract
import com.lanredor.android.ui.opds.OpdsClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import mvp.base.presenter.BasePresenterImpl
import org.readium.r2.shared.util.http.HttpException
import timber.log.Timber
import kotlin.coroutines.CoroutineContext

class OPDSActivityPresenterImpl(context: Context) : BasePresenterImpl<HomeContract.HomeView>(),
    HomeContract.HomePresenter, CoroutineScope {

    private val scope = MainScope()

    private val feedLoader = OpdsClient(context, true, null)

    override fun addBlock(url: String, data: HomeBookBlockBean, mapKey: Int) {
        launch {
            val result = feedLoader.get(url)

            if (result.isSuccess) {
                // Only the first 10 publications are kept; a missing feed or publication list
                // leaves bookList null, and showBlock is still called with it.
                data.bookList = result.getOrThrow().feed?.publications?.take(10)?.toMutableList()
                view?.showBlock(mapKey, data)
            }

            if (result.isFailure) {
                val throwable = result.exceptionOrNull()!! as HttpException
                Timber.e(throwable)
                view?.showLoadError(throwable)
            }
        }
    }

    override fun loadBlock(url: String) {
        launch {
            val result = feedLoader.get(url)

            if (result.isSuccess) {
                // Unlike addBlock, the whole parsed result goes to the view without trimming.
                result.getOrThrow().let { parseData ->
                    view?.showHomeFeed(parseData)
                }
            }

            if (result.isFailure) {
                val throwable = result.exceptionOrNull()!! as HttpException
                Timber.e(throwable)
                view?.showRefreshError(throwable)
            }
        }
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
}
