/*
 * Maintains the publications_subjects link table between publications and subjects.
 * replaceSubjects combines deleteByPublication and insertAssociations in one transaction, so a
 * publication's whole subject set is swapped at once, and getSubjectsForPublication reads the set
 * back as a Flow.
 */
package com.lanredor.android.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import com.lanredor.android.data.database.bean.MPublicationSubject
import com.lanredor.android.data.database.bean.MSubject

import kotlinx.coroutines.flow.Flow

@Dao
interface PublicationSubjectDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAssociations(associations: List<MPublicationSubject>)

    @Query("DELETE FROM publications_subjects WHERE publication_id = (:bookId)")
    suspend fun deleteByPublication(bookId: Int)

    /**
     * The delete runs first so stale links are dropped. An empty list leaves the publication with
     * no subjects, and REPLACE lets duplicate entries in the list overwrite each other.
     */
    @Transaction
    suspend fun replaceSubjects(bookId: Int, subjectAssociations: List<MPublicationSubject>) {
        deleteByPublication(bookId)
        insertAssociations(subjectAssociations)
    }

    @Query("DELETE FROM publications_subjects WHERE subject_id = (:labelId)")
    fun deleteBySubject(labelId: Int)

    @Query("DELETE FROM publications_subjects WHERE subject_id = (:labelId) AND publication_id = (:bookId)")
    fun deleteAssociation(labelId: Int, bookId: Int)

    @Query("SELECT * FROM subjects WHERE id IN (SELECT subject_id FROM publications_subjects WHERE publication_id = (:bookId))")
    fun getSubjectsForPublication(bookId: Int): Flow<List<MSubject>>
}
