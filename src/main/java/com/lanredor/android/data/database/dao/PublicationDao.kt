/*
 * Reads and writes publications and the bookmarks that hold each one's reading position through
 * Room. Almost every method is a single SQL statement. setCurrentLocation is the one method with a
 * body, and it chains existsById, updateProgression, updateFinished, getCurrentBookmark and either
 * updateBookmark or insertBookmark plus updateCurrentBookmark. Because it is a transaction,
 * progression and the current bookmark change together. The five getFiltered methods share one
 * WHERE clause and differ only in their ORDER BY.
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
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.Date

import kotlinx.coroutines.flow.Flow

import org.readium.r2.shared.publication.Locator

@Dao
interface PublicationDao {

    /**
     * REPLACE resolves a key conflict by deleting the old row and inserting the new one. The
     * returned Long is the new row id. This method is not suspend, so the caller decides the
     * thread.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPublication(publication: MPublication): Long

    /**
     * Matches the row by primary key. If no row has that key, nothing changes and no error is
     * raised.
     */
    @Update
    suspend fun savePublication(publication: MPublication)

    @Query("SELECT EXISTS (SELECT 1 FROM publications WHERE id = :id)")
    suspend fun existsById(id: Int): Boolean

    /**
     * Every step below runs in one database transaction, so a thrown exception rolls back all the
     * writes made before it.
     */
    @Transaction
    suspend fun setCurrentLocation(publicationId: Int, locator: Locator) {
        // A missing id is only logged and recorded to Crashlytics, not thrown. The method carries
        // on, so the UPDATE statements that follow match no row.
        if (!existsById(publicationId)) {
            FirebaseCrashlytics.getInstance().log("setCurrentLocation(publicationId = $publicationId, locator = $locator)")
            FirebaseCrashlytics.getInstance().recordException(IllegalArgumentException("Tried to set the current location of non-existing Publication"))
        }

        // totalProgression may be null. In that case progression and finished are left unchanged,
        // and only the bookmark is written.
        val totalProgression = locator.locations.totalProgression

        // The value is stored as a Double. For example, 0.42 sets progression to 0.42 and leaves
        // finished alone. Only exactly 1.0 sets finished, and nothing here ever sets it back to
        // false.
        totalProgression?.toDouble()?.also {
            updateProgression(publicationId, it)

            // A full progression marks the publication as finished
            if (it == 1.0) {
                updateFinished(publicationId, true)
            }
        }

        // Follows publications.current_bookmark_id to its bookmark row. It returns null when that
        // id is unset or points to no row.
        val currentBookmark = getCurrentBookmark(publicationId)

        if (currentBookmark != null) {
            // The existing bookmark is updated in place, so repeated calls keep one position row
            // per publication instead of adding a new one each time.
            currentBookmark.updateFromLocator(locator)
            updateBookmark(currentBookmark)
        } else {
            // The id returned by the insert becomes current_bookmark_id, so the next call for this
            // publication takes the update branch.
            val newBookmark = Bookmark.fromLocator(locator, publicationId)
            val newBookmarkId = insertBookmark(newBookmark)
            updateCurrentBookmark(publicationId, newBookmarkId)
        }
    }

    /**
     * Returns null when no publication has this id.
     */
    @Query("SELECT progression FROM publications WHERE id = :id")
    suspend fun getProgression(id: Int): Float?

    @Query("DELETE FROM publications")
    fun deleteAll()

    /**
     * Returns one entry per row, so duplicate sources appear more than once.
     */
    @Query("SELECT source FROM publications")
    suspend fun getAllSources(): List<String>

    /**
     * Matches authorId against contributors.identifier, whereas findByContributorId and
     * getPublicationsByAuthor compare contributor_id directly.
     */
    @Query("SELECT * FROM publications WHERE id IN (SELECT publication_id FROM publications_contributors WHERE contributor_id IN (SELECT id FROM contributors WHERE identifier = :authorId))")
    fun getByAuthor(authorId: String): List<MPublication>

    @Query("SELECT * FROM publications WHERE id IN (SELECT publication_id FROM publications_contributors WHERE contributor_id = :contributorId)")
    fun findByContributorId(contributorId: Int): List<MPublication>

    @Delete
    fun deletePublication(publication: MPublication)

    /**
     * If several rows share the identifier, only one row is returned.
     */
    @Query("SELECT * FROM publications WHERE identifier = :identifier")
    suspend fun getByIdentifier(identifier: String): MPublication?

    @Query("SELECT * FROM publications WHERE id = :id")
    suspend fun getById(id: Int): MPublication?

    @Query("SELECT EXISTS (SELECT 1 FROM publications WHERE identifier = :mIdentifier)")
    suspend fun existsByIdentifier(mIdentifier: String): Boolean

    /**
     * Checks for a row whose source equals href exactly.
     */
    @Query("SELECT EXISTS (SELECT 1 FROM publications WHERE source = :href)")
    suspend fun existsBySource(href: String): Boolean

    /**
     * getNewPublications keeps only rows where updated equals created, so setting updated here
     * removes a row from that list.
     */
    @Query("UPDATE publications SET updated = :updated WHERE id = :bookId")
    suspend fun updateUpdated(bookId: Int, updated: Date)

    /**
     * Passing null clears expires. A NULL expires never matches getExpiringSoon's comparison.
     */
    @Query("UPDATE publications SET expires = :expiresTime WHERE id = :bookId")
    suspend fun updateExpires(bookId: Int, expiresTime: Date?)

    @Query("UPDATE publications SET progression = :progression WHERE id = :publicationId")
    suspend fun updateProgression(publicationId: Int, progression: Double)

    @Query("UPDATE publications SET finished = :finished WHERE id = :publicationId")
    suspend fun updateFinished(publicationId: Int, finished: Boolean)

    @Query("UPDATE publications SET current_bookmark_id = :currentBookmarkId WHERE id = :publicationId")
    suspend fun updateCurrentBookmark(publicationId: Int, currentBookmarkId: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBookmark(bookmark: Bookmark): Long

    @Update
    suspend fun updateBookmark(bookmark: Bookmark)

    @Query("SELECT * FROM bookmarks WHERE id = (SELECT current_bookmark_id FROM publications WHERE id = :publicationId)")
    suspend fun getCurrentBookmark(publicationId: Int): Bookmark?

    @Query("SELECT * FROM publications WHERE updated = created AND :currentTime - created*1000 < (1000*60*60*24*7) ORDER BY created DESC")
    fun getNewPublications(currentTime: Long): Flow<List<MPublication>>

    /**
     * Keeps rows whose expires (stored in seconds) is later than endTime (ms) minus a week in
     * milliseconds. This includes far-future expiries. A NULL expires never matches.
     */
    @Query("SELECT * FROM publications WHERE :endTime - expires*1000 < (1000*60*60*24*7) ORDER BY expires ASC")
    fun getExpiringSoon(endTime: Long): Flow<List<MPublication>>

    /**
     * IN and BETWEEN are inclusive. For example, the list [0.0, 1.0] with the range 0.1..0.9 keeps
     * unstarted rows, finished rows and rows from 0.1 to 0.9. An empty mimetype or sample list
     * matches no rows.
     */
    @Query("SELECT * FROM publications WHERE type IN (:mimetypeList) AND sample IN (:sampleList) AND (progression IN (:statusNotstartedAndFinishedList) OR progression BETWEEN (:statusReadingStart) AND (:statusReadingEnd) ) ORDER BY title ASC")
    fun getFilteredSortedByTitle(
        mimetypeList: List<String>,
        sampleList: List<Int>,
        statusNotstartedAndFinishedList: List<Double>,
        statusReadingStart: Double,
        statusReadingEnd: Double
    ): Flow<List<MPublication>>

    /**
     * Sorts by the name of one linked contributor, chosen with LIMIT 1 and no ordering. A
     * publication with no contributor gets NULL, which SQLite sorts first in ascending order. Ties
     * fall back to title.
     */
    @Query("SELECT * FROM publications WHERE type IN (:mimetypeList) AND sample IN (:sampleList) AND (progression IN (:statusNotstartedAndFinishedList) OR progression BETWEEN (:statusReadingStart) AND (:statusReadingEnd) ) ORDER BY (SELECT name FROM contributors WHERE id IN (SELECT contributor_id FROM publications_contributors WHERE publication_id = publications.id) LIMIT 1) ASC,  title ASC")
    fun getFilteredSortedByAuthor(
        mimetypeList: List<String>,
        sampleList: List<Int>,
        statusNotstartedAndFinishedList: List<Double>,
        statusReadingStart: Double,
        statusReadingEnd: Double
    ): Flow<List<MPublication>>

    /**
     * Newest created first, using the same filter as getFilteredSortedByTitle.
     */
    @Query("SELECT * FROM publications WHERE type IN (:mimetypeList) AND sample IN (:sampleList) AND (progression IN (:statusNotstartedAndFinishedList) OR progression BETWEEN (:statusReadingStart) AND (:statusReadingEnd) ) ORDER BY created DESC")
    fun getFilteredSortedByCreated(
        mimetypeList: List<String>,
        sampleList: List<Int>,
        statusNotstartedAndFinishedList: List<Double>,
        statusReadingStart: Double,
        statusReadingEnd: Double
    ): Flow<List<MPublication>>

    /**
     * Most recently updated first, using the same filter.
     */
    @Query("SELECT * FROM publications WHERE type IN (:mimetypeList) AND sample IN (:sampleList) AND (progression IN (:statusNotstartedAndFinishedList) OR progression BETWEEN (:statusReadingStart) AND (:statusReadingEnd) ) ORDER BY updated DESC")
    fun getFilteredSortedByUpdated(
        mimetypeList: List<String>,
        sampleList: List<Int>,
        statusNotstartedAndFinishedList: List<Double>,
        statusReadingStart: Double,
        statusReadingEnd: Double
    ): Flow<List<MPublication>>

    /**
     * Highest rating first. SQLite places NULL ratings last in descending order.
     */
    @Query("SELECT * FROM publications WHERE type IN (:mimetypeList) AND sample IN (:sampleList) AND (progression IN (:statusNotstartedAndFinishedList) OR progression BETWEEN (:statusReadingStart) AND (:statusReadingEnd) ) ORDER BY rating DESC")
    fun getFilteredSortedByRating(
        mimetypeList: List<String>,
        sampleList: List<Int>,
        statusNotstartedAndFinishedList: List<Double>,
        statusReadingStart: Double,
        statusReadingEnd: Double
    ): Flow<List<MPublication>>

    /**
     * Applies no filter and returns every publication.
     */
    @Query("SELECT * FROM publications ORDER BY title ASC")
    fun getAllSortedByTitle(): Flow<List<MPublication>>

    /**
     * updated > 0 drops unset values, and updated != created drops rows never touched since
     * creation, which getNewPublications covers instead. Finished rows are left out, and at most
     * 10 rows come back.
     */
    @Query("SELECT * FROM publications WHERE updated > 0 AND updated != created AND finished = 0 ORDER BY updated DESC LIMIT 10")
    fun getRecentlyUpdated(): Flow<List<MPublication>>

    /**
     * Returns publications linked to the subject through the publications_subjects table.
     */
    @Query("SELECT * FROM publications WHERE id IN (SELECT publication_id FROM publications_subjects WHERE subject_id=:categoryId)")
    fun getPublicationsBySubject(categoryId: String): Flow<List<MPublication>>

    /**
     * Returns publications linked to the collection through the publications_collections table.
     */
    @Query("SELECT * FROM publications WHERE id IN (SELECT publication_id FROM publications_collections WHERE collection_id=:collectionId)")
    fun getPublicationsByCollection(collectionId: String): Flow<List<MPublication>>

    /**
     * Compares contributor_id directly with the given id.
     */
    @Query("SELECT * FROM publications WHERE id IN (SELECT publication_id FROM publications_contributors WHERE contributor_id=:authorId)")
    fun getPublicationsByAuthor(authorId: String): Flow<List<MPublication>>

    /**
     * Requires sample = 1. A NULL sample matches neither this query nor the next.
     */
    @Query("SELECT * FROM publications WHERE source = :mSource AND sample = 1")
    suspend fun getSamplesBySource(mSource: String): List<MPublication>

    /**
     * Keeps every row for this source whose sample is anything other than 1, apart from NULL.
     */
    @Query("SELECT * FROM publications WHERE source = :mSource AND sample != 1")
    suspend fun getNonSamplesBySource(mSource: String): List<MPublication>
}
