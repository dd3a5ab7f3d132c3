/*
 * Open serializable base with a result code (default "0") and message, both ignored by Room.
 */
package com.lanredor.android.bean

import androidx.room.Ignore
import java.io.Serializable

open class BaseResultBean: Serializable {
    @field:Ignore
    var retCode:String = "0"
    @field:Ignore
    var retMsg:String? = null
}
