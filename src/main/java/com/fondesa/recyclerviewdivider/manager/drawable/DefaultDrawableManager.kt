/*
 * Supplies one drawable for every divider; the secondary constructors wrap a color, or a fixed
 * default color, in a ColorDrawable.
 */
package com.fondesa.recyclerviewdivider.manager.drawable

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

internal class DefaultDrawableManager(private val drawable: Drawable) : DrawableManager {

    constructor(@ColorInt color: Int) : this(drawable = ColorDrawable(color))

    constructor() : this(color = 0xFFCFCFCF.toInt())

    /**
     * The same instance is returned whatever the group position.
     */
    override fun itemDrawable(groupCount: Int, groupIndex: Int): Drawable = drawable
}
