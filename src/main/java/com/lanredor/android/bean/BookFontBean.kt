/*
 * Serializable data class pairing a FontFamily with a flag for whether it is selected.
 */
package com.lanredor.android.bean

import com.lanredor.android.widgets.FontFamily
import java.io.Serializable

data class BookFontBean (
    val font: FontFamily,
    val isSelected : Boolean
    ): Serializable
