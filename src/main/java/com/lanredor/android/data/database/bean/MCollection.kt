/*
 * Maps a collection row of the Room table collections. Identifier has a unique index, and
 * name_sort has a plain index and takes the value of name unless another value is given. The
 * @Ignore fields are not stored and start as null or false. getHeaderString derives header from
 * pinyin and keeps it once it is non-null, so a later change to pinyin has no effect after that.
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
    tableName = "collections",
    indices = [
        Index(value = ["identifier"], unique = true),
        Index(value = ["name_sort"], unique = false),
    ],
)
data class MCollection(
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

    init {
        pinyin = null
        header = null
        top = false
    }

    fun getHeaderString(): String? {
        if (header != null) return header
        if (!TextUtils.isEmpty(pinyin)) {
            // A leading digit gives no header, and a null result is not kept, so the check runs
            // again on each call.
            if (!java.lang.Character.isDigit(pinyin!![0])) {
                header = pinyin!!.substring(0, 1).uppercase(Locale.getDefault())
                // A first letter outside A–Z after uppercasing falls back to "#": pinyin "zhang"
                // gives "Z", but "éa" gives "É", which becomes "#".
                if (header!![0] < 'A' || header!![0] > 'Z') header = "#"
            } else header = null
        } else {
            header = null
        }
        return header
    }
}
