/*
 * Room entity for the publications_subjects join table, linking one publication row to one subject
 * row by their ids. Each link column has its own index, so links can be looked up from either
 * side.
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
 * Links a publication to a subject; deleting either side deletes the link.
 */
@Entity(
    tableName = "publications_subjects",
    indices = [
        Index(value = ["publication_id"]),
        Index(value = ["subject_id"]),
    ],
    foreignKeys = [
        ForeignKey(entity = MPublication::class, parentColumns = ["id"], childColumns = ["publication_id"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = MSubject::class, parentColumns = ["id"], childColumns = ["subject_id"], onDelete = ForeignKey.CASCADE),
    ],
)
/**
 * id 0 lets Room assign the key on insert, and created and updated default to the moment the
 * object is built. No unique index covers the two link columns, so the table accepts a repeated
 * pair.
 */
data class MPublicationSubject(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Int = 0,
    @ColumnInfo(name = "created")
    var created: Date = Date(),
    @ColumnInfo(name = "updated")
    var updated: Date = Date(),
    @ColumnInfo(name = "publication_id")
    var publication_id: Int,
    @ColumnInfo(name = "subject_id")
    var subject_id: Int,
) : BaseResultBean()
