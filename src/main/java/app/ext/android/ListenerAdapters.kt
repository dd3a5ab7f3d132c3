/*
 * Both open classes give every callback an empty body, so a subclass or anonymous object overrides
 * one method, such as onProgressChanged or afterTextChanged, and the rest do nothing.
 */
package app.ext.android

import android.text.Editable
import android.text.TextWatcher
import android.widget.SeekBar

/** No-op listeners for overriding only the callback that is needed. */
open class SeekBarChangeListenerAdapter : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}

open class TextWatcherAdapter : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable) {}
}
