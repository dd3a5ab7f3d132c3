/*
 * Stores a publication's collection associations for CollectionSelectionCallback. It gets the
 * database through the fragment's activity and replaces the publication's collections with the
 * given list. It then reports success or failure to the fragment and dismisses the fragment in
 * both cases.
 */
package com.lanredor.android.widgets

import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MPublicationCollection
import kotlin.coroutines.cancellation.CancellationException

class SaveCollectionsAction(
    private val listener: CollectionSelectionCallback,
    private val collectionAssociations: List<MPublicationCollection>
) {
    suspend operator fun invoke() {
        val fragment = listener.fragment
        // Any failure other than cancellation, including requireActivity on a detached fragment,
        // reports failure instead of success.
        try {
            val activity = fragment.requireActivity()
            val db = CantookDatabase.getDatabase(activity)
            val publicationId = fragment.publicationId
            db.publicationCollectionDao().replaceCollections(publicationId, collectionAssociations)
            fragment.onEditCollectionsSucceeded()
            fragment.dismiss()
        } catch (e: CancellationException) {
            // Rethrown so that cancellation stops the coroutine instead of being reported as a
            // failed edit.
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            fragment.onEditCollectionsFailed()
            fragment.dismiss()
        }
    }
}
