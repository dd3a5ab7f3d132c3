package com.fondesa.recyclerviewdivider.extension

import android.view.ViewGroup
import androidx.core.view.MarginLayoutParamsCompat

/**
 * Each access calls MarginLayoutParamsCompat again; nothing is cached.
 */
internal val ViewGroup.MarginLayoutParams.startMarginCompat get() = MarginLayoutParamsCompat.getMarginStart(this)
internal val ViewGroup.MarginLayoutParams.endMarginCompat get() = MarginLayoutParamsCompat.getMarginEnd(this)
