package com.lanredor.android.bean.event

// Event to request a search in the bookshelf
// 書棚の書籍を検索
data class BookShelfSearchEvent(val queryString: String)
