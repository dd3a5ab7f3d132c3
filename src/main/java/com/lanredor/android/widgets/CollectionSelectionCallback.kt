/*
 * Turns a multi-choice dialog result into the fragment's new collection membership. The invoke
 * entry point forwards to a handler that rebuilds the fragment's shared selectedCollections list
 * from the chosen positions. It maps each chosen collection to a publication–collection link and
 * launches SaveCollectionsAction in the fragment's scope to store them.
 */
package com.lanredor.android.widgets

import com.afollestad.materialdialogs.MaterialDialog
import com.lanredor.android.data.database.bean.MPublicationCollection
import kotlinx.coroutines.launch

class CollectionSelectionCallback(val fragment: BookInfoBottomSheetDialogFragment) :
    (MaterialDialog, IntArray, List<CharSequence>) -> Unit {

    override operator fun invoke(dialog: MaterialDialog, indices: IntArray, text: List<CharSequence>) {
        this.onCollectionsSelected(dialog, indices, text)
    }

    private fun onCollectionsSelected(dialog: MaterialDialog, indices: IntArray, text: List<CharSequence>) {
        // Clearing first makes the new selection replace any earlier one rather than add to it.
        fragment.selectedCollections.clear()

        // Indices are positions in mAllCollections and must follow the dialog's item order; an
        // index out of range throws.
        indices.forEach { position ->
            fragment.selectedCollections.add(fragment.mAllCollections[position])
        }

        // An empty indices array gives an empty list, which is still passed to the save action.
        val collectionAssociations =
            fragment.selectedCollections.map { collection ->
                MPublicationCollection(
                    publication_id = fragment.publicationId,
                    collection_id = collection.id
                )
            }

        fragment.launch {
            SaveCollectionsAction(
                this@CollectionSelectionCallback, collectionAssociations
            ).invoke()
        }
    }
}
