/*
 * Opens and closes the soft keyboard through the system input method manager, using a view of the
 * activity as the target.
 */
package com.lanredor.android.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {
    /** Opens the soft keyboard for the focused view of [activity]. */
    fun show(activity: Activity) {
        val view = activity.currentFocus ?: return
        inputMethodManager(activity).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hide(activity: Activity) {
        // Hiding needs only a window token, so the decor view's token works when nothing has
        // focus, whereas show returns early in that case.
        val view = activity.currentFocus ?: activity.window.decorView
        inputMethodManager(activity).hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun inputMethodManager(activity: Activity) =
        activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
