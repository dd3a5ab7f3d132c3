package app.book.mvp.base.view

import app.book.contract.BaseView

/**
 * View of a ReadingProgressManager: the book-info sheet.
 */
interface ReadingProgressView : BaseView
