/*
 * Links contributors to publications and reads back one publication's contributors as a flow, a
 * blocking list or names only.
 */
package com.lanredor.android.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lanredor.android.data.database.bean.MContributor
import com.lanredor.android.data.database.bean.MPublicationContributor
import kotlinx.coroutines.flow.Flow

@Dao
interface PublicationContributorDao {
    /**
     * REPLACE swaps out an existing link with the same key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(association: MPublicationContributor)

    @Query("SELECT * FROM contributors WHERE id IN (SELECT contributor_id FROM publications_contributors WHERE publication_id = (:bookId))")
    fun observeContributorsOfPublication(bookId: Int): Flow<List<MContributor>>

    @Query("SELECT * FROM contributors WHERE id IN (SELECT contributor_id FROM publications_contributors WHERE publication_id = (:bookId))")
    fun findContributorsOfPublication(bookId: Int): List<MContributor>

    /**
     * Uses the same filter as the two queries above but returns names only; with no ORDER BY, the
     * order is whatever SQLite yields.
     */
    @Query("SELECT name FROM contributors WHERE id IN (SELECT contributor_id FROM publications_contributors WHERE publication_id = (:bookId))")
    suspend fun findContributorNames(bookId: Int): List<String>
}
