/*
 * Room entity for the publications_contributors join table, linking one publication row to one
 * contributor row by their ids. Each link column has its own index, so links can be looked up from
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
 * Links a publication to a contributor in a role; deleting either side deletes the link.
 */
@Entity(
    tableName = "publications_contributors",
    indices = [
        Index(value = ["publication_id"]),
        Index(value = ["contributor_id"]),
    ],
    foreignKeys = [
        ForeignKey(entity = MPublication::class, parentColumns = ["id"], childColumns = ["publication_id"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = MContributor::class, parentColumns = ["id"], childColumns = ["contributor_id"], onDelete = ForeignKey.CASCADE),
    ],
)
/**
 * id 0 lets Room assign the key on insert; created and updated default to the moment the object is
 * built; role is nullable with a column default of NULL. No unique index covers the two link
 * columns, so one pair can appear once per role or more.
 */
data class MPublicationContributor(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Int = 0,
    @ColumnInfo(name = "created")
    var created: Date = Date(),
    @ColumnInfo(name = "updated")
    var updated: Date = Date(),
    @ColumnInfo(name = "publication_id")
    var publication_id: Int,
    @ColumnInfo(name = "contributor_id")
    var contributor_id: Int,
    @ColumnInfo(name = "role", defaultValue = "NULL")
    var role: String? = null,
) : BaseResultBean()
