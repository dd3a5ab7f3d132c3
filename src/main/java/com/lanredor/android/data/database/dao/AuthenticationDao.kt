/*
 * Room access to the authentications table. Rows are looked up by numeric id, identifier string or
 * catalog id, watched as flows ordered oldest-updated first, and written with insert, update and
 * delete. updateTitleFromDocument is a default method that drops a blank title before handing off
 * to the updateTitle query.
 */
package com.lanredor.android.data.database.dao

import androidx.room.Delete
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.ui.opds.auth.AuthenticationDocument
import kotlinx.coroutines.flow.Flow

@Dao
interface AuthenticationDao {
    @Query("SELECT * FROM authentications WHERE id = :authenticationId")
    suspend fun findById(authenticationId: Int): Authentication?

    @Query("SELECT * FROM authentications ORDER BY updated ASC")
    fun observeAll(): Flow<List<Authentication>>

    @Query("SELECT * FROM authentications ORDER BY updated ASC")
    fun observeAllSorted(): Flow<List<Authentication>>

    @Query("SELECT * FROM authentications WHERE identifier = :identifier")
    suspend fun findByIdentifier(identifier: String): Authentication?

    @Query("SELECT * FROM authentications WHERE identifier = :identifier")
    fun findByIdentifierBlocking(identifier: String): Authentication?

    @Query("SELECT id FROM authentications WHERE identifier = :identifier")
    suspend fun findIdByIdentifier(identifier: String): Long?

    // Stores the document's title unless it is blank.
    suspend fun updateTitleFromDocument(document: AuthenticationDocument) {
        if (document.title.isNotBlank()) {
            // document.id is matched against the identifier column, not the numeric id, so a row
            // changes only when its stored identifier equals the document's id.
            updateTitle(document.title, document.id)
        }
    }

    /**
     * REPLACE deletes a row that clashes on a key and inserts the new one, returning its rowid.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(authentication: Authentication): Long

    @Update
    suspend fun update(authentication: Authentication)

    @Delete
    suspend fun delete(authentication: Authentication);

    /**
     * The title != :title guard leaves rows that already hold this title untouched, so a repeated
     * call writes nothing.
     */
    @Query("UPDATE authentications SET title = :title WHERE identifier = :id AND title != :title")
    suspend fun updateTitle(title: String, id: String)

    @Query("SELECT * FROM authentications WHERE catalog_id = :catalogId")
    suspend fun findByCatalogId(catalogId: Int): Authentication?

    @Query("SELECT * FROM authentications WHERE permissions != :permissions")
    suspend fun findByPermissionsNot(permissions: String): List<Authentication>

    @Query("SELECT count(*) FROM authentications")
    suspend fun count(): Int?
}
