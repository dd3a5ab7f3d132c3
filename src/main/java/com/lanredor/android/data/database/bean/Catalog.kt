/*
 * Defines the Room row for a stored catalog and how its text columns map to typed values.
 * Permissions are stored as lowercase strings through the nested converter. The raw media type
 * string is turned into a Type each time catalogType is read. fromJson builds an unsaved row from
 * a JSON object and leaves id and timestamps at their defaults. authenticationDocument looks up
 * the row's authentication record by id and keeps the fetched document in memory on this instance.
 */
package com.lanredor.android.data.database.bean

import android.content.Context
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.opds.auth.AuthenticationDocument
import org.json.JSONObject
import org.readium.r2.shared.extensions.optNullableInt
import org.readium.r2.shared.extensions.optNullableString
import org.readium.r2.shared.util.mediatype.MediaType
import timber.log.Timber
import java.util.Date

/**
 * Both href and position must be unique. Position is nullable, and SQLite treats NULLs as distinct
 * in a unique index, so any number of catalogs may have no position.
 */
@Entity(
    tableName = "catalogs",
    indices = [
        Index("href", unique = true),
        Index("position", unique = true),
    ]
)
@TypeConverters(Catalog.Permissions.Converter::class)
data class Catalog(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Int = 0,

    @ColumnInfo(name = "created")
    var created: Date = Date(),

    @ColumnInfo(name = "updated")
    var updated: Date = Date(),

    @ColumnInfo(name = "name")
    var name: String,

    @ColumnInfo(name = "href")
    var href: String,

    @ColumnInfo(name = "type")
    var type: String,

    @ColumnInfo(name = "description")
    var description: String? = null,

    @ColumnInfo(name = "source", defaultValue = "NULL")
    var source: String? = null,

    @ColumnInfo(name = "position", defaultValue = "NULL")
    var position: Int? = null,

    @ColumnInfo(name = "permissions", defaultValue = "write")
    var permissions: Permissions = Permissions.WRITE,

) {

    /**
     * Each flag below is derived from this single value. READ only allows viewing, DELETE also
     * allows removal, and WRITE also allows editing.
     */
    enum class Permissions {
        READ, DELETE, WRITE;

        val isReadonly: Boolean
            get() {
                return this == READ
            }

        val canDelete: Boolean
            get() {
                return this == WRITE || this == DELETE
            }

        val canEdit: Boolean
            get() {
                return this == WRITE
            }

        class Converter {
            companion object {
                const val READ_VALUE = "read"
                const val DELETE_VALUE = "delete"
                const val WRITE_VALUE = "write"
            }

            @TypeConverter
            fun fromString(value: String?): Permissions {
                // Matching ignores case, so "Read" yields READ. Null or any unknown string falls
                // back to WRITE, which is also the column default.
                return when (value?.lowercase()) {
                    READ_VALUE -> READ
                    DELETE_VALUE -> DELETE
                    WRITE_VALUE -> WRITE
                    else -> WRITE
                }
            }

            @TypeConverter
            fun toString(permissions: Permissions): String? {
                return when (permissions) {
                    READ -> READ_VALUE
                    DELETE -> DELETE_VALUE
                    WRITE -> WRITE_VALUE
                }
            }
        }
    }

    /**
     * Room does not store this field, so it holds 1 whenever a row is loaded.
     */
    @Ignore
    var itemType: Int = 1

    @Ignore
    private lateinit var authDocument: AuthenticationDocument

    enum class Type {
        HTML, OPDS1, OPDS2;

        companion object {
            fun fromMediaType(type: String?): Type? {
                if (type == null) {
                    return null
                }
                val mediaType = MediaType.parse(type) ?: return null
                // Order matters here. Generic XML and text/xml are claimed as OPDS1 before the
                // JSON check, and plain JSON counts as OPDS2. For example, "application/json"
                // gives OPDS2, while "text/html" reaches the HTML branch.
                return when {
                    mediaType.matchesAny(MediaType.OPDS1, MediaType.OPDS1_ENTRY, MediaType.XML, MediaType.parse("text/xml")!!) -> OPDS1
                    mediaType.matchesAny(MediaType.OPDS2, MediaType.OPDS2_PUBLICATION, MediaType.OPDS_AUTHENTICATION, MediaType.JSON) -> OPDS2
                    mediaType.isHtml -> HTML
                    else -> null
                }
            }
        }
    }

    /**
     * This is parsed again on every access and is null when the stored string is not a recognised
     * media type.
     */
    val catalogType: Type?
        get() {
            return Type.fromMediaType(type)
        }

    suspend fun authenticationDocument(context: Context): AuthenticationDocument? {
        // Fetched once and cached for later calls
        if (!::authDocument.isInitialized) {
            val dao = CantookDatabase.getDatabase(context).authenticationDao()
            // When no authentication record exists for this id, nothing is cached, so later calls
            // query the database again.
            val auth = dao.findByCatalogId(id) ?: return null
            // A failed fetch is logged and returns null without setting the cache, so the next
            // call tries the fetch again.
            auth.fetchDocument(context).onSuccess { authDocument = it }.onFailure {
                Timber.e(it)
                return null
            }
        }
        return authDocument
    }

    companion object {
        fun fromJson(json: JSONObject): Catalog? {
            val name = json.optNullableString("name")
            val href = json.optNullableString("href")
            val type = json.optNullableString("type")
            // Name, href and type are all required. If any one is missing, the whole entry is
            // rejected instead of producing a partial row.
            if (name == null || href == null || type == null) return null
            return Catalog(
                name = name,
                href = href,
                type = type,
                description = json.optNullableString("description"),
                source = json.optNullableString("source"),
                position = json.optNullableInt("position"),
                permissions = Permissions.Converter().fromString(json.optNullableString("permissions"))
            )
        }
    }
}
