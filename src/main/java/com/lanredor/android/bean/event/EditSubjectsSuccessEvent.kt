package com.lanredor.android.bean.event

// Event to inform that the subjects edition has been successful
data class EditSubjectsSuccessEvent(val success: Boolean)
