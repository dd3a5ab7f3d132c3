/*
 * Wraps a lambda as a checked-change listener, passing the button and its new checked state
 * straight through.
 */
package app.ext.android

import android.widget.CompoundButton

internal class CompoundButtonListener(private val listener: (buttonView: CompoundButton, isChecked: Boolean) -> Unit) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) = listener(buttonView, isChecked)
}
