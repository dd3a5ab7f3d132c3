/*
 * Syncs a toggled finished state through the fragment's presenter, then updates the fragment's
 * visibility status from the publication's new finished value.
 */
package com.lanredor.android.widgets

internal class SyncFinishedStateAction(
    private val listener: FinishedToggleClickListener
) {
    suspend operator fun invoke() {
        val readingProgressManager =
            listener.fragment.presenter
        val activity = listener.fragment.requireActivity()
        val publication = listener.publication
        readingProgressManager.sync(activity, publication)
        listener.fragment.setVisibilityStatus(publication.finished)
    }
}
