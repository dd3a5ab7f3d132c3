/*
 * Room access to the catalogs table, with one shared order for the list flow and the first-catalog
 * lookup.
 */
package com.lanredor.android.data.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lanredor.android.data.database.bean.Catalog
import kotlinx.coroutines.flow.Flow

@Dao
interface CatalogDao {
    @Query("SELECT * FROM catalogs WHERE id = :id")
    suspend fun findById(id: Int): Catalog?

    @Query("SELECT * FROM catalogs ORDER BY IFNULL(position, 999999) ASC, name ASC")
    fun observeAll(): Flow<List<Catalog>>

    /**
     * Uses the same order as observeAll, so it returns the head of that list: positions 2, null
     * and 1 sort as 1, 2, null, because a missing position counts as 999999, with ties broken by
     * name.
     */
    @Query("SELECT * FROM catalogs ORDER BY IFNULL(position, 999999) ASC, name ASC limit 1")
    suspend fun findFirst(): Catalog?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(catalog: Catalog): Long

    @Update
    suspend fun update(catalog: Catalog)

    /**
     * Writes only when the type differs, so setting the same type changes no row.
     */
    @Query("UPDATE catalogs SET type = :type WHERE id = :id AND type != :type")
    suspend fun updateType(id: Int, type: String)

    @Delete
    suspend fun delete(catalog: Catalog)

    @Query("SELECT * FROM catalogs WHERE permissions != :value")
    suspend fun findByPermissionsNot(value: String): List<Catalog>

    @Query("SELECT * FROM catalogs WHERE href = :href")
    suspend fun findByHref(href: String): Catalog?
}
