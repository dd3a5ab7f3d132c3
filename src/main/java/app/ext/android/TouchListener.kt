/*
 * Wraps a lambda as a touch listener whose Boolean result reports whether the event was handled.
 */
package app.ext.android

import android.view.MotionEvent
import android.view.View

internal class TouchListener(private val listener: (view: View, event: MotionEvent) -> Boolean) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent) = listener(view, event)
}
