package com.lanredor.android.bean.event

// Event to inform the collection list to update
data class UpdateCollectionListEvent(val success: Boolean)
