/*
 * Room entity holding the authentication record tied to a catalog, with its permission level
 * stored as a lowercase string through the nested converter. The Permissions enum turns that
 * stored level into read-only and delete flags. The suspend helpers open the database through
 * CantookDatabase on each call. The stored identifier is the key used both to fetch the
 * authentication document and to look up saved credentials.
 */
package com.lanredor.android.data.database.bean

import android.content.Context
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.lanredor.android.bean.BaseResultBean
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.opds.auth.AuthenticationDocument
import com.lanredor.android.ui.opds.auth.AuthenticationCredentialsDao
import java.util.Date
import java.util.Locale
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpException

/**
 * The unique indices allow at most one authentication per catalog and per identifier, though
 * SQLite lets several rows share a NULL catalog_id; deleting the parent catalog removes this row
 * through the cascade.
 */
@Entity(
    tableName = "authentications",
    indices = [
        Index(value = ["catalog_id"], unique = true),
        Index(value = ["identifier"], unique = true),
    ],
    foreignKeys = [
        ForeignKey(
            entity = Catalog::class,
            parentColumns = ["id"],
            childColumns = ["catalog_id"],
            onDelete = ForeignKey.CASCADE
        ),
    ],
)
@TypeConverters(Authentication.Permissions.Converter::class)
data class Authentication(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Int = 0,
    @ColumnInfo(name = "created")
    var created: Date = Date(),
    @ColumnInfo(name = "updated")
    var updated: Date = Date(),
    @ColumnInfo(
        name = "catalog_id",
        defaultValue = "NULL"
    )
    var catalog_id: Int? = null,
    @ColumnInfo(name = "identifier")
    var identifier: String,
    @ColumnInfo(name = "title")
    var title: String,
    @ColumnInfo(name = "type")
    var type: String,
    @ColumnInfo(name = "permissions", defaultValue = "delete")
    var permissions: Permissions = Permissions.DELETE,
) : BaseResultBean() {
    enum class Permissions {
        READ,
        DELETE;

        /**
         * The two flags are always opposites: READ is read-only and cannot be deleted, DELETE is
         * the reverse.
         */
        val isReadonly: Boolean
            get() = when (this) {
                READ -> true
                DELETE -> false
            }

        val canDelete: Boolean
            get() = when (this) {
                READ -> false
                DELETE -> true
            }

        class Converter {
            @TypeConverter
            fun fromString(value: String?): Permissions {
                // Matching ignores case through Locale.ROOT, so "READ" maps to READ, while null or
                // any unknown text such as "write" falls back to DELETE, the same as the column
                // default.
                return when (value?.toLowerCase(Locale.ROOT)) {
                    READ_VALUE -> READ
                    DELETE_VALUE -> DELETE
                    else -> DELETE
                }
            }

            @TypeConverter
            fun toString(permissions: Permissions): String? {
                return when (permissions) {
                    READ -> READ_VALUE
                    DELETE -> DELETE_VALUE
                }
            }

            companion object {
                const val READ_VALUE = "read"
                const val DELETE_VALUE = "delete"
            }
        }
    }

    /**
     * The row is deleted first, and the catalog touch is skipped when catalog_id is null or no
     * catalog with that id is found.
     */
    suspend fun deleteSelf(context: Context) {
        CantookDatabase.getDatabase(context).authenticationDao().delete(this)
        // Touch the linked catalog so that its update date reflects the removal.
        catalog_id?.let { id ->
            CantookDatabase.getDatabase(context).catalogDao().findById(id)?.let {
                it.updated = Date()
                CantookDatabase.getDatabase(context).catalogDao().update(it)
            }
        }
    }

    /**
     * The result holds either the fetched document or an HttpException, looked up by identifier.
     */
    suspend fun fetchDocument(context: Context): Try<AuthenticationDocument, HttpException> =
        AuthenticationDocument.fetchAuthenticationDocument(context, identifier)

    /**
     * Any stored credentials entry for the identifier counts as authenticated, whatever its
     * content.
     */
    suspend fun isAuthenticated(context: Context): Boolean =
        AuthenticationCredentialsDao(context).get(identifier) != null
}
