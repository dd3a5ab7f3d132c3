/*
 * Adapts a lambda into a focus-change listener, forwarding the view and focus flag.
 */
package app.ext.android

import android.view.View

internal class FocusChangeListener(private val listener: (v: View, hasFocus: Boolean) -> Unit) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) = listener(v, hasFocus)
}
