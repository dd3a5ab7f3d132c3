/*
 * Declares the home screen contract: the presenter loads a block from a URL and adds blocks under
 * an integer key, and the view shows the feed, a keyed block, or a refresh or load error.
 */
package com.lanredor.android.presenter

import app.book.contract.BaseView
import com.lanredor.android.bean.HomeBookBlockBean
import org.readium.r2.shared.opds.ParseData

interface HomeContract {
    interface HomePresenter {
        fun loadBlock(url: String)
        /**
         * mapKey is passed through so the view's showBlock can tell which slot a block belongs to.
         */
        fun addBlock(url: String, data: HomeBookBlockBean, mapKey: Int)
    }

    interface HomeView : BaseView {
        fun showHomeFeed(parseData: ParseData?)
        fun showBlock(mapKey: Int, data: HomeBookBlockBean)
        fun showRefreshError(e: Exception?)
        fun showLoadError(e: Exception?)

    }
}
