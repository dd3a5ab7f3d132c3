/*
 * Adds dp/pixel conversion, soft-keyboard control and lambda-based listener setters to views. The
 * conversions come in two families. The Float and Int receivers read the density of
 * Resources.getSystem(), while the View ones use the view's own resources through displayMetrics.
 * The listener helpers wrap a Kotlin lambda in the matching listener interface or an adapter
 * object. The keyboard helpers get the InputMethodManager through getInputMethodManager.
 */
package app.ext.android

import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.SeekBar

// Scale is the screen density relative to the 160 dpi baseline.
public fun Float.dpToPixels(): Int {
    // A densityDpi of 480 gives 480 / 160 = 3.0, so 16f.dpToPixels() is Math.round(48.0) = 48. The
    // float division keeps fractional densities such as 420 / 160 = 2.625.
    val scale = Resources.getSystem().displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat()
    return Math.round(this * scale)
}

public fun Int.dpToPixels(): Int {
    val scale = Resources.getSystem().displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat()
    return Math.round(this * scale)
}

/**
 * Adds 0.5 and truncates instead of calling Math.round. For example, 10 dp at density 2.625 gives
 * 26.25 + 0.5 = 26.75, which toInt() cuts to 26. For negative input truncation goes toward zero:
 * -10 gives -25.75 → -25, where Math.round(-26.25) gives -26.
 */
public fun View.dpToPixels(dp: Int) = (dp * displayMetrics.density + 0.5).toInt()

public val View.displayMetrics: DisplayMetrics get() = this.resources.displayMetrics

public fun View.hideKeyboard() {
    // Flags 0 asks for no special hide behaviour. The window token ties the request to the window
    // this view is attached to.
    context.getInputMethodManager().hideSoftInputFromWindow(windowToken, 0)
}

public fun CompoundButton.setOnCheckedChangeListener(listener: (CompoundButton, Boolean) -> Unit) {
    setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener(listener))
}

public fun View.setOnClickListener(listener: (View) -> Unit) {
    setOnClickListener(View.OnClickListener(listener))
}

public fun View.setOnFocusChangeListener(listener: (View, Boolean) -> Unit) {
    onFocusChangeListener = View.OnFocusChangeListener(listener)
}

public fun AdapterView<*>.setOnItemClickListener(listener: (AdapterView<*>, View, Int, Long) -> Unit) {
    onItemClickListener = AdapterView.OnItemClickListener(listener)
}

public fun View.setOnKeyListener(listener: (View, Int, KeyEvent) -> Boolean) {
    setOnKeyListener(View.OnKeyListener(listener))
}

public fun View.setOnLongClickListener(listener: (View) -> Boolean) {
    setOnLongClickListener(View.OnLongClickListener(listener))
}

public fun SeekBar.setOnSeekBarChangeListener(listener: (SeekBar, Int, Boolean) -> Unit) {
    // Only onProgressChanged reaches the lambda. super is called before the lambda, so anything
    // the adapter class does there runs first.
    setOnSeekBarChangeListener(object : SeekBarChangeListenerAdapter() {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            super.onProgressChanged(seekBar, progress, fromUser)
            listener(seekBar, progress, fromUser)
        }
    })
}

public fun <T : AbsListView> T.setOnScrollListener(listener: (View, Int) -> Unit) {
    setOnScrollListener(object : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(view: AbsListView, state: Int) {
            listener(view, state)
        }
        // Per-frame scroll positions are dropped. Only scroll-state changes, given as the
        // SCROLL_STATE_* constants, reach the lambda.
        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) =  Unit
    })
}

public fun EditText.addTextChangedListener(listener: (CharSequence, Int, Int, Int) -> Unit) {
    addTextChangedListener(object : TextWatcherAdapter() {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            listener(s, start, before, count)
        }
    })
}

public fun View.setOnTouchListener(listener: (View, MotionEvent) -> Boolean) {
    setOnTouchListener(View.OnTouchListener(listener))
}

public fun Float.pixelsToDp(): Int {
    val scale = Resources.getSystem().displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat()
    // This is the inverse of dpToPixels: 100 px at scale 3.0 gives 33.33, rounded to 33. A round
    // trip through both conversions can therefore lose precision.
    return Math.round(this / scale)
}

public fun Int.pixelsToDp(): Int {
    val scale = Resources.getSystem().displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat()
    return Math.round(this / scale)
}

public fun View.pixelsToDp(px: Int) = (px / displayMetrics.density + 0.5).toInt()

public fun EditText.showKeyboard() {
    // The keyboard is only requested if the field could take focus. SHOW_IMPLICIT marks the
    // request as not directly initiated by the user.
    if (requestFocus()) {
        context.getInputMethodManager().showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }
}

public fun EditText.toggleKeyboard() {
    if (requestFocus()) {
        // toggleSoftInput flips the current keyboard state regardless of this view, so calling it
        // while the keyboard is already shown hides it.
        context.getInputMethodManager().toggleSoftInput(0, 0)
    }
}
