/*
 * Wraps a single integer type in a serializable data class.
 */
package com.lanredor.android.bean

import java.io.Serializable

data class HomeBlockLeftRightPaddingBean(
    var type: Int
) : Serializable{
}
