package com.lanredor.android.bean.event

import com.lanredor.android.data.database.bean.MPublication

// MPublication sent to request the return of the book
data class BookReturnEvent(val pub: MPublication)
