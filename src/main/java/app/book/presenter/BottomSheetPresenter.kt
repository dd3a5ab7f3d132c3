/*
 * Presenter type tied to BottomSheetCallback views, adding no members of its own.
 */
package app.book.presenter

import app.book.mvp.base.callback.BottomSheetCallback
import mvp.base.presenter.BasePresenterImpl

class BottomSheetPresenter : BasePresenterImpl<BottomSheetCallback>()
