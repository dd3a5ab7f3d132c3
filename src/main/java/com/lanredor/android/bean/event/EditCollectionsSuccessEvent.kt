package com.lanredor.android.bean.event

// Event to inform that the collections edition has been successful
data class EditCollectionsSuccessEvent(val success: Boolean)
