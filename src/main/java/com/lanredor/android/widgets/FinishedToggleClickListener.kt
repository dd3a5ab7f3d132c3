/*
 * Toggles a publication's finished flag on click and syncs it in the fragment's lifecycle scope
 * through SyncFinishedStateAction, which reads this listener's fields.
 */
package com.lanredor.android.widgets

import android.view.View
import androidx.lifecycle.coroutineScope
import com.lanredor.android.data.database.bean.MPublication
import kotlinx.coroutines.launch

class FinishedToggleClickListener(
    val fragment: BookInfoBottomSheetDialogFragment,
    val publication: MPublication
) : View.OnClickListener {
    override fun onClick(view: View) {
        publication.finished = !publication.finished
        // Unmarking resets progression to 0.0, not to its earlier value.
        publication.progression = if (publication.finished) 1.0 else 0.0
        fragment.lifecycle.coroutineScope.launch {
            SyncFinishedStateAction(this@FinishedToggleClickListener).invoke()
        }
    }
}
