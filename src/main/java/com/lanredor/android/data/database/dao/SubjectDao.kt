/*
 * Reads and writes rows of the subjects table through Room, including a bookshelf listing that
 * reports how many publications link to each subject.
 */
package com.lanredor.android.data.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.lanredor.android.bean.BookshelfItemModel
import com.lanredor.android.data.database.bean.MSubject

import kotlinx.coroutines.flow.Flow

@Dao
interface SubjectDao {

    @Query("SELECT * FROM subjects")
    fun getAllSubjects(): Flow<List<MSubject>>

    /**
     * The correlated COUNT gives 0 for a subject with no links, and that subject is still listed.
     * Rows are ordered by name_sort rather than name.
     */
    @Query("SELECT subjects.id,subjects.name,(SELECT COUNT(*) FROM publications_subjects WHERE publications_subjects.subject_id = subjects.id) AS publicationCount FROM subjects ORDER BY subjects.name_sort ASC")
    fun getBookshelfItems(): Flow<List<BookshelfItemModel>>

    @Query("SELECT * FROM subjects WHERE identifier = :identifier")
    fun getByIdentifier(identifier: String): MSubject?

    @Query("SELECT * FROM subjects WHERE name = :name LIMIT 1")
    suspend fun getByName(name: String): MSubject?

    @Update
    suspend fun updateSubject(subject: MSubject)

    /**
     * On a key conflict, REPLACE deletes the existing subject and inserts this one. The returned
     * Long is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSubjectWithId(subject: MSubject): Long

    @Delete
    suspend fun deleteSubject(subject: MSubject)
}
