package com.lanredor.android.bean.event

// Event sent to confirm the deletion of a book
data class BookDeletedEvent(val success: Boolean)
