/*
 * Reports whether a view's layout direction, read through ViewCompat, is right-to-left.
 */
package com.fondesa.recyclerviewdivider.extension

import android.view.View
import androidx.core.view.ViewCompat

internal val View.isRTL get() = ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL
