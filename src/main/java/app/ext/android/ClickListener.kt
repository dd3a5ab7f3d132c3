/*
 * Adapts a Kotlin lambda into a View click listener, forwarding each click.
 */
package app.ext.android

import android.view.View

internal class ClickListener(private val listener: (view: View) -> Unit) : View.OnClickListener {

    override fun onClick(view: View) = listener(view)
}
