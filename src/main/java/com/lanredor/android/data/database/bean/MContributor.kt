/*
 * Maps a contributor row of the Room table contributors, with the same columns and indexes as
 * collections: identifier is unique, and name_sort defaults to name. The @Ignore fields, including
 * count_publication, are not stored, so each loaded object starts with them at null, false or 0
 * until other code fills them. getHeaderString turns pinyin into a single-letter header and keeps
 * it once it is non-null.
 */
package com.lanredor.android.data.database.bean

import android.text.TextUtils
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import com.lanredor.android.bean.BaseResultBean
import java.util.Date
import java.util.Locale

@Entity(
    tableName = "contributors",
    indices = [
        Index(value = ["identifier"], unique = true),
        Index(value = ["name_sort"], unique = false),
    ],
)
data class MContributor(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id", index = false)
    var id: Int = 0,
    @ColumnInfo(name = "created", index = false)
    var created: Date = Date(),
    @ColumnInfo(name = "updated", index = false)
    var updated: Date = Date(),
    @ColumnInfo(name = "identifier", index = false, defaultValue = "NULL")
    var identifier: String? = null,
    @ColumnInfo(name = "name", index = false)
    var name: String,
    @ColumnInfo(name = "name_sort", index = false)
    var name_sort: String = name,
    @ColumnInfo(name = "source", index = false, defaultValue = "NULL")
    var source: String? = null,
) : BaseResultBean() {
    @Ignore
    var top: Boolean

    @Ignore
    var header: String?

    @Ignore
    var pinyin: String?

    @Ignore
    var count_publication: Int

    init {
        pinyin = null
        header = null
        top = false
        // count_publication has no column, so every contributor read from the database reports 0
        // here until a caller assigns a count.
        count_publication = 0
    }

    fun getHeaderString(): String? {
        // A cached header wins even if pinyin has changed since it was computed.
        if (header != null) return header
        if (!TextUtils.isEmpty(pinyin)) {
            if (!java.lang.Character.isDigit(pinyin!![0])) {
                header = pinyin!!.substring(0, 1).uppercase(Locale.getDefault())
                // Uppercasing uses the device locale. Any result that is not a plain A–Z letter
                // becomes "#", so "li" yields "L" and "ü" yields "#".
                if (header!![0] < 'A' || header!![0] > 'Z') header = "#"
            } else header = null
        } else {
            header = null
        }
        return header
    }
}
