// Stand-in for io.codetail.widget.RevealLinearLayout (CircularReveal, not served by any registry here): a plain
// LinearLayout so layouts inflate it; the app calls none of its own members.
package io.codetail.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class RevealLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr)
