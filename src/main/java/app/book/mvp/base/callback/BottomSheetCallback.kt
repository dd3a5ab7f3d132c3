package app.book.mvp.base.callback

import app.book.contract.BaseView

/**
 * View of a BottomSheetPresenter: the screens and sheets that need no presenter calls.
 */
interface BottomSheetCallback : BaseView
