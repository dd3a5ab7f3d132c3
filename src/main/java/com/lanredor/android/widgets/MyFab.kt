/*
 * A FloatingActionButton that fulfils the AnimatedFab contract by changing visibility at once,
 * without animation. show(x, y) ignores its coordinates. hide uses INVISIBLE, so the button keeps
 * its layout space.
 */
package com.lanredor.android.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.gordonwong.materialsheetfab.AnimatedFab

class MyFab : FloatingActionButton, AnimatedFab {
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : super(context)

    override fun show() {
        show(0f, 0f)
    }

    override fun show(x: Float, y: Float) {
        visibility = VISIBLE
    }

    override fun hide() {
        visibility = View.INVISIBLE
    }
}
