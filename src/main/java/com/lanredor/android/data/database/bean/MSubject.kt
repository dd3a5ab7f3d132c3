/*
 * Room entity for the subjects table, with a unique identifier column and an indexed sort name
 * that defaults to the name. The fields header, top and pinyin are ignored by Room and live only
 * in memory. getHeaderString derives header from pinyin once and then returns the cached value, so
 * pinyin must be set before the first call for a letter to appear.
 */
package com.lanredor.android.data.database.bean

import android.text.TextUtils
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import com.lanredor.android.bean.BaseResultBean
import com.lanredor.android.utils.Logger
import java.util.Date
import java.util.Locale

@Entity(
    tableName = "subjects",
    indices = [
        Index("identifier", unique = true),
        Index("name_sort")
    ],
)
data class MSubject(

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Int = 0,

    @ColumnInfo(name = "created")
    var created: Date = Date(),

    @ColumnInfo(name = "updated")
    var updated: Date = Date(),

    // 媒体编号
    @ColumnInfo(name = "identifier", defaultValue = "NULL")
    var identifier: String? = null,

    // 名称
    @ColumnInfo(name = "name")
    var name: String,

    @ColumnInfo(name = "name_sort")
    var name_sort: String = name,

    // 所属命名空间（分类方式）
    @ColumnInfo(name = "source", defaultValue = "NULL")
    var source: String? = null,

    ) : BaseResultBean() {

    @Ignore
    var header: String? = null

    @Ignore
    var top: Boolean = false

    //拼音
    @Ignore
    var pinyin: String? = null

    fun setIdentifier(scheme: String?, code: String?) {
        if (scheme != null && code != null) {
            this.identifier = "${scheme}://$code"
            Logger.logInfo("subject identifier====" + this.identifier)
        }
    }

    // First letter of the pinyin, upper-cased; "#" when it is not A-Z. Cached in header.
    fun getHeaderString(): String? {
        return if (header != null) {
            header
        } else if (!TextUtils.isEmpty(pinyin)) {
            // A leading digit returns null and caches nothing, so every such call recomputes.
            if (!pinyin!![0].isDigit()) {
                header = pinyin!!.substring(0, 1).uppercase(Locale.getDefault())
                if (header!![0].code < 'A'.code || header!![0].code > 'Z'.code) {
                    header = "#"
                }
                header
            } else {
                null
            }
        } else {
            null
        }
    }
}
