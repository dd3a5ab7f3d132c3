package com.lanredor.android.bean.event

// Event raised when the import is finished
data class ImportBookFinishedEvent(val success: Boolean)
