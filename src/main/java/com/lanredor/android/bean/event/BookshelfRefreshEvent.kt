package com.lanredor.android.bean.event

/**
 * Event to request to refresh the list
 */
class BookshelfRefreshEvent
