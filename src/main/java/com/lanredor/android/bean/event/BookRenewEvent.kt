package com.lanredor.android.bean.event

import com.lanredor.android.data.database.bean.MPublication

// MPublication sent to request the renewal of the book
data class BookRenewEvent(val pub: MPublication)
