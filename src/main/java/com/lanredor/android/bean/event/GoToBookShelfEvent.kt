package com.lanredor.android.bean.event

// Event to request to go to the bookshelf
data class GoToBookShelfEvent(val success: Boolean)
