/*
 * Stores collections and exposes them either as plain rows or as bookshelf items that carry how
 * many publications each holds.
 */
package com.lanredor.android.data.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lanredor.android.bean.BookshelfItemModel
import com.lanredor.android.data.database.bean.MCollection
import kotlinx.coroutines.flow.Flow

@Dao
interface CollectionDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(collection: MCollection): Long

    @Update
    suspend fun update(collection: MCollection): Unit

    @Delete
    suspend fun delete(collection: MCollection): Unit

    @Query("SELECT * FROM collections")
    fun observeAll(): Flow<List<MCollection>>

    /**
     * Not suspend, so it runs on the caller's thread; LIMIT 1 returns just one row when several
     * share a name, and null when none does.
     */
    @Query("SELECT * FROM collections WHERE name = :name LIMIT 1")
    fun findByName(name: String): MCollection?

    @Query(
        "SELECT collections.id," +
            "collections.name," +
            "(SELECT COUNT(*) FROM publications_collections WHERE publications_collections.collection_id = collections.id) AS publicationCount " +
            "FROM collections ORDER BY collections.name_sort ASC"
    )
    /**
     * A correlated subquery counts link rows per collection, so an empty collection shows 0; rows
     * follow name_sort, and the publicationCount alias lets Room fill that field.
     */
    fun observeBookshelfItems(): Flow<List<BookshelfItemModel>>
}
