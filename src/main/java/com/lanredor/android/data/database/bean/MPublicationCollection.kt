/*
 * Room entity for the publications_collections join table, linking one publication row to one
 * collection row by their ids. Each link column has its own index, so links can be looked up from
 * either side.
 */
package com.lanredor.android.data.database.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.lanredor.android.bean.BaseResultBean
import java.util.Date

/**
 * Links a publication to a collection; deleting either side deletes the link.
 */
@Entity(
    tableName = "publications_collections",
    indices = [
        Index(value = ["publication_id"]),
        Index(value = ["collection_id"]),
    ],
    foreignKeys = [
        ForeignKey(entity = MPublication::class, parentColumns = ["id"], childColumns = ["publication_id"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = MCollection::class, parentColumns = ["id"], childColumns = ["collection_id"], onDelete = ForeignKey.CASCADE),
    ],
)
/**
 * id 0 lets Room assign the key on insert; created and updated default to the moment the object is
 * built; position is nullable with a column default of NULL. No unique index covers the two link
 * columns, so the table accepts a repeated pair.
 */
data class MPublicationCollection(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Int = 0,
    @ColumnInfo(name = "created")
    var created: Date = Date(),
    @ColumnInfo(name = "updated")
    var updated: Date = Date(),
    @ColumnInfo(name = "publication_id")
    var publication_id: Int,
    @ColumnInfo(name = "collection_id")
    var collection_id: Int,
    @ColumnInfo(name = "position", defaultValue = "NULL")
    var position: Double? = null,
) : BaseResultBean()
