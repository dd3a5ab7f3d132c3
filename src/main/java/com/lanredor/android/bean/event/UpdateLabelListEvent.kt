package com.lanredor.android.bean.event

// Event to inform the label list to update
data class UpdateLabelListEvent(val success: Boolean)
