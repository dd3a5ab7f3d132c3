/*
 * Lets an EditText run a callback on a Done action or a raw Enter key press, and consumes that
 * event.
 */
package com.lanredor.android.utils.delegates

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

/**
 * Call the given [closure] when the *Enter* key on the keyboard is pressed.
 */
fun EditText.setOnEnterKeyListener(closure: () -> Unit) {
  this.setOnEditorActionListener(object : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
      when (actionId) {
        EditorInfo.IME_ACTION_DONE,
        EditorInfo.IME_NULL -> {
          if (actionId == EditorInfo.IME_NULL) {
            // Raw Enter arrives as IME_NULL with a KeyEvent; only ACTION_DOWN goes on, so the
            // key-up event does not fire the callback a second time.
            if (event?.action != KeyEvent.ACTION_DOWN) {
              return false
            }
          }
        }
        else -> return false
      }
      closure.invoke()
      return true
    }
  })
}
