/*
 * Wraps a lambda as a long-click listener; returning true consumes the event.
 */
package app.ext.android

import android.view.View

internal class LongClickListener(private val listener: (v: View) -> Boolean) : View.OnLongClickListener {

    override fun onLongClick(v: View) = listener(v)
}
