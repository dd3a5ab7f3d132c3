package com.lanredor.android.widgets

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.internal.FlowLayout

/**
 * Lays its children out left to right and starts a new line when the next child does not fit.
 */
class AutoLinefeedLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FlowLayout(context, attrs, defStyleAttr)
