/*
 * Reads and writes bookmarks for publications while keeping each publication's current bookmark
 * apart from its other bookmarks. Both the duplicate check and the ordered list skip the row named
 * by the publication's current bookmark id.
 */
package com.lanredor.android.data.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.lanredor.android.data.database.bean.Bookmark
import com.lanredor.android.data.database.bean.MPublication

@Dao
interface BookmarkDao {
    @Transaction
    suspend fun existsForPublication(publication: MPublication, bookmark: Bookmark): Boolean =
        existsWithSameProgression(
            publicationId = publication.id,
            currentBookmarkId = publication.currentBookmarkId,
            href = bookmark.href,
            progression = bookmark.progression
        )

    /**
     * IS NOT, unlike !=, compares a null currentBookmarkId as a value: with 5, a matching row with
     * id 5 is skipped, and with null, every row can match. Progression is compared for exact
     * equality.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM bookmarks WHERE publication_id = :publicationId AND href = :href AND progression = :progression AND id IS NOT :currentBookmarkId)")
    suspend fun existsWithSameProgression(
        publicationId: Int,
        currentBookmarkId: Int?,
        href: String,
        progression: Double
    ): Boolean

    @Query("SELECT * FROM bookmarks WHERE publication_id = :id")
    suspend fun findByPublicationId(id: Long): List<Bookmark>

    /**
     * If the publication has no current bookmark, the subquery yields NULL and all of its
     * bookmarks are returned, lowest total progression first and newest first on ties.
     */
    @Query("SELECT * FROM bookmarks WHERE publication_id = :id AND id IS NOT (SELECT current_bookmark_id FROM publications WHERE id = :id) ORDER BY total_progression ASC, created DESC")
    suspend fun findByPublicationIdOrdered(id: Long): List<Bookmark>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(bookmark: Bookmark): Long

    @Update
    suspend fun update(bookmark: Bookmark)

    @Delete
    suspend fun delete(bookmark: Bookmark)

    @Query("DELETE FROM bookmarks")
    fun deleteAll()
}
