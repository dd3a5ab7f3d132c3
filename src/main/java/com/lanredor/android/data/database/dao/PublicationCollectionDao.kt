/*
 * Maintains the links between publications and collections and lists the collections that one
 * publication belongs to.
 */
package com.lanredor.android.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.lanredor.android.data.database.bean.MCollection
import com.lanredor.android.data.database.bean.MPublicationCollection
import kotlinx.coroutines.flow.Flow

@Dao
interface PublicationCollectionDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(associations: List<MPublicationCollection>)

    /**
     * Deletes all of the book's links before inserting the new list inside one transaction, so a
     * failed insert rolls back the delete, and an empty list simply clears the book's collections.
     */
    @Transaction
    suspend fun replaceCollections(
        bookId: Int,
        collectionAssociations: List<MPublicationCollection>
    ) {
        deleteByPublicationId(bookId)
        insertAll(collectionAssociations)
    }

    @Query("DELETE FROM publications_collections WHERE publication_id = (:bookId)")
    suspend fun deleteByPublicationId(bookId: Int)

    /**
     * The IN subquery returns each collection once even if a publication is linked to it twice,
     * and the flow re-emits when either table changes.
     */
    @Query("SELECT * FROM collections c WHERE id IN (SELECT pc.collection_id FROM publications_collections AS pc WHERE pc.publication_id = (:bookId))")
    fun observeCollectionsOfPublication(bookId: Int): Flow<List<MCollection>>

    @Query("DELETE FROM publications_collections WHERE collection_id = (:collectionId)")
    fun deleteByCollectionId(collectionId: Int)

    @Query("DELETE FROM publications_collections WHERE collection_id = (:collectionId) AND publication_id = (:bookId)")
    fun deleteByCollectionAndPublication(collectionId: Int, bookId: Int)
}
