/*
 * Wraps a lambda as a key listener whose Boolean result tells the view whether the key was
 * consumed.
 */
package app.ext.android

import android.view.KeyEvent
import android.view.View

internal class KeyListener(private val listener: (v: View, keyCode: Int, event: KeyEvent) -> Boolean) : View.OnKeyListener {

    override fun onKey(v: View, keyCode: Int, event: KeyEvent) = listener(v, keyCode, event)
}
