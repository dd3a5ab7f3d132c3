package com.fondesa.recyclerviewdivider.d.a

import android.graphics.drawable.Drawable

internal interface b {

    /**
     * Must always return a non-null Drawable.
     */
    fun a(groupCount: Int, groupIndex: Int): Drawable
}
