package com.fondesa.recyclerviewdivider.c

import android.view.ViewGroup
import androidx.core.view.n_2

/**
 * Each access calls n_2 again; nothing is cached.
 */
internal val ViewGroup.MarginLayoutParams.startMarginCompat get() = n_2.c(this)
internal val ViewGroup.MarginLayoutParams.endMarginCompat get() = n_2.b(this)
