package com.fondesa.recyclerviewdivider.c

import android.view.View
import androidx.core.view.j0

/**
 * Read on every access; any direction other than RTL gives false.
 */
internal val View.isRTL get() = j0.X(this) == View.LAYOUT_DIRECTION_RTL
