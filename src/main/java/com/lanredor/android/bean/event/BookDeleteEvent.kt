package com.lanredor.android.bean.event

import com.lanredor.android.data.database.bean.MPublication

// MPublication sent to request the deletion of the book
data class BookDeleteEvent(val pub: MPublication)
