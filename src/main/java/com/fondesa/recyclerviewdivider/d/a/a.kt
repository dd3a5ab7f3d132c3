package com.fondesa.recyclerviewdivider.d.a

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

/**
 * Returns the same drawable for every group; both arguments are ignored.
 */
internal class a(private val drawable: Drawable) : b {

    constructor(@ColorInt color: Int) : this(drawable = ColorDrawable(color))

    /**
     * toInt() is needed because this literal exceeds Int.MAX_VALUE and is a Long.
     */
    constructor() : this(color = 0xFFCFCFCF.toInt())

    override fun a(groupCount: Int, groupIndex: Int): Drawable = drawable
}
