package com.lanredor.android.bean.event

// Event sent once an authentication has been deleted
data class AuthenticationDeletedEvent(val success: Boolean)
