/*
 * Stateless dialog callback that only dismisses the dialog it receives.
 */
package com.lanredor.android.widgets

import com.afollestad.materialdialogs.MaterialDialog

object DismissDialogCallback : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) = dialog.dismiss()
}
