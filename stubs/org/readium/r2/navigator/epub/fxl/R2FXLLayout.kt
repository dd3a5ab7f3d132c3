// Stand-in for Readium's org.readium.r2.navigator.epub.fxl.R2FXLLayout (not served by any registry
// here): the container of a fixed-layout page's web views.
package org.readium.r2.navigator.epub.fxl

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class R2FXLLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
