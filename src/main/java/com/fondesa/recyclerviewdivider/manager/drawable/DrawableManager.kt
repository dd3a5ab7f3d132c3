/*
 * Supplies an item's drawable, given a group count and a group index.
 */
package com.fondesa.recyclerviewdivider.manager.drawable

import android.graphics.drawable.Drawable

internal interface DrawableManager {

    fun itemDrawable(groupCount: Int, groupIndex: Int): Drawable
}
