/*
 * An EditText that shows a clear icon in its right drawable slot while it is focused and
 * non-empty, and empties itself when a tap is released over that icon. Construction loads the icon
 * and registers the view as its own focus and text listener. Those callbacks toggle the icon
 * through setClearIconVisible. A horizontal shake animation is also available.
 */
package com.lanredor.android.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.EditText
import com.lanredor.android.R

class ClearEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.editTextStyle) : EditText(context, attrs, defStyle), View.OnFocusChangeListener, TextWatcher {
    private var clearIcon: Drawable? = null
    private var hasFocus = false

    private fun initClearIcon() {
        // Slot 2 is the right drawable, so an icon set there in XML is reused and ic_clear is only
        // the fallback.
        clearIcon = compoundDrawables[2]
        if (clearIcon == null) {
            clearIcon = resources.getDrawable(R.drawable.ic_clear)
        }
        // setCompoundDrawables draws with the drawable's existing bounds, so they must be set here
        // or the icon would not appear.
        clearIcon!!.setBounds(0, 0, clearIcon!!.intrinsicWidth, clearIcon!!.intrinsicHeight)

        // The icon starts hidden until the field gains focus with text in it.
        setClearIconVisible(false)
        onFocusChangeListener = this
        addTextChangedListener(this)
    }

    fun shake() {
        animation = createShakeAnimation(5)
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        this.hasFocus = hasFocus
        if (hasFocus) {
            setClearIconVisible(text.isNotEmpty())
        } else {
            setClearIconVisible(false)
        }
    }

    /**
     * Ignored while unfocused, so text set from code on an unfocused field does not bring the icon
     * back.
     */
    override fun onTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        if (hasFocus) {
            setClearIconVisible(s.isNotEmpty())
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // The right slot is non-null only while the icon is shown, so a hidden icon never
            // clears. The hit strip runs from width - totalPaddingRight to width - paddingRight:
            // with width 300, paddingRight 10 and totalPaddingRight 58, x must fall between 242
            // and 290.
            if (compoundDrawables[2] != null) {
                // A tap released over the clear icon empties the field
                if (event.x > width - totalPaddingRight && event.x < width - paddingRight) {
                    setText("")
                }
            }
        }

        // The event still reaches EditText, so cursor placement and focus handling keep working
        // after a clear.
        return super.onTouchEvent(event)
    }

    /**
     * Only the right slot changes; the left, top and bottom drawables are passed back unchanged.
     */
    protected fun setClearIconVisible(visible: Boolean) {
        setCompoundDrawables(
            compoundDrawables[0],
            compoundDrawables[1],
            if (visible) clearIcon else null,
            compoundDrawables[3]
        )
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable) {}

    companion object {
        /**
         * CycleInterpolator turns the 10px shift into a sine, so the view swings both ways counts
         * times over one second.
         */
        fun createShakeAnimation(counts: Int): Animation {
            val translateAnimation = TranslateAnimation(0f, 10f, 0f, 0f)
            translateAnimation.interpolator = CycleInterpolator(counts.toFloat())
            translateAnimation.duration = 1000
            return translateAnimation
        }
    }

    /**
     * This block must follow the property declarations because initializers run in order; placed
     * earlier, clearIcon = null would wipe the loaded icon.
     */
    init {
        initClearIcon()
    }
}
