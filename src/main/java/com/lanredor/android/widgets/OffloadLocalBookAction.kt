/*
 * Switches a publication between its offloaded manifest version and its downloaded package version
 * with PublicationVersionSwapper, choosing by the publication's flags. An offloadable book is
 * swapped at once, and a long toast confirms it. A downloadable one shows a non-cancelable
 * progress sheet that ProgressValueAction feeds and whose dismiss action cancels the given scope.
 */
package com.lanredor.android.widgets

import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.whenCreated
import com.lanredor.android.R
import com.lanredor.android.data.database.bean.PublicationVersion
import com.lanredor.android.ui.common.ProgressBottomSheet
import com.lanredor.android.utils.PublicationVersionSwapper
import kotlinx.coroutines.CoroutineScope
import com.lanredor.android.widgets.BookInfoBottomSheetDialogFragment.DismissAndCancelAction
import com.lanredor.android.widgets.BookInfoBottomSheetDialogFragment.ProgressValueAction

internal class OffloadLocalBookAction(
    private val listener: OffloadClickListener,
    private val activity: FragmentActivity
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val publication = listener.publication
        val swapper = PublicationVersionSwapper(activity, publication)

        if (publication.isOffloadable) {
            // The book is ready to be offloaded
            swapper.swap(PublicationVersion.MANIFEST)
            Toast.makeText(
                activity,
                R.string.offloaded_successfully,
                Toast.LENGTH_LONG
            ).apply { show() }
            // Returning here keeps an offloadable book out of the download branch; a book with
            // neither flag set is left unchanged.
            return
        }

        if (publication.isDownloadable) {
            val progress = ProgressBottomSheet(
                "swap-publication-version",
                activity.getString(R.string.progress_wait_while_downloading_book),
                DismissAndCancelAction(scope)
            ).apply { isCancelable = false }
            progress.show(activity)
            swapper.swap(
                PublicationVersion.PACKAGE,
                ProgressValueAction(progress)
            )
            // Dismissal waits until the activity is at least created and uses the form that
            // tolerates state loss.
            activity.whenCreated {
                progress.dismissAllowingStateLoss()
            }
        }
    }
}
