package app.book.contract

/**
 * Marker for the view side of an MVP pair.
 */
interface BaseView
