/*
 * Saves Annotation rows through Room, replacing any conflicting row and returning the new rowid.
 */
package com.lanredor.android.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import com.lanredor.android.data.database.bean.Annotation

@Dao
interface AnnotationDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(annotation: Annotation): Long
}
