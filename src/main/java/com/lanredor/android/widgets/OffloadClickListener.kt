/*
 * Dismisses the book info sheet on click and runs OffloadLocalBookAction in the host activity's
 * lifecycle scope.
 */
package com.lanredor.android.widgets

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.lanredor.android.data.database.bean.MPublication
import kotlinx.coroutines.launch

internal class OffloadClickListener(
    private val fragment: BookInfoBottomSheetDialogFragment,
    val publication: MPublication
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Read before dismissing; a null activity means nothing runs.
        val activity = fragment.activity ?: return

        fragment.dismiss()

        activity.lifecycleScope.launch {
            OffloadLocalBookAction(this@OffloadClickListener, activity)(this)
        }
    }
}
