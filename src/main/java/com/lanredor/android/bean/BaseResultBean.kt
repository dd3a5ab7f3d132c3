package com.lanredor.android.bean

import androidx.room.t
import java.io.Serializable

open class BaseResultBean: Serializable {
    /**
     * retCode starts as "0" until set, and retMsg starts null.
     */
    @field:t
    var retCode:String = "0"
    @field:t
    var retMsg:String? = null
}
