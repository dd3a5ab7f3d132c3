/*
 * Stores a reader's note, highlight or underline as a Room row tied to a publication, with its
 * place in the book split into plain columns. toLocator rebuilds a Readium Locator from those
 * columns, and updateFromLocator writes a Locator back into them. fromLocator builds a new row
 * through updateFromLocator, and the Kind converter lets Room store the enum as its string value.
 */
package com.lanredor.android.data.database.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.lanredor.android.bean.BaseResultBean
import java.util.Date
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.util.MapWithDefaultCompanion

/**
 * Deleting a publication row also deletes its annotations (CASCADE); the paired index serves
 * lookups by publication and href together.
 */
@Entity(
    tableName = "annotations",
    foreignKeys = [
        ForeignKey(
            entity = MPublication::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("publication_id"),
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index("updated"), Index("publication_id"), Index("publication_id", "href")
    ]
)
@TypeConverters(Annotation.Kind.Converter::class)
data class Annotation(
    //主键
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Int = 0,//la clé

    //创建日期
    @ColumnInfo(name = "created")
    var created: Date = Date(),

    //修改日期
    @ColumnInfo(name = "updated")
    var updated: Date = Date(),

    //类型
    @ColumnInfo(name = "kind")
    var kind: Kind,//Le type de l'annotation

    //标题
    @ColumnInfo(name = "title", defaultValue = "NULL")
    var title: String? = null,//le titre de chapitre

    //备注
    @ColumnInfo(name = "note", defaultValue = "NULL")
    var note: String? = null,//la note

    //颜色
    @ColumnInfo(name = "color", defaultValue = "NULL")
    var color: String? = null,//la couleur

    //关联出版物id
    @ColumnInfo(name = "publication_id")
    var publication_id: Int,//l'id du publication

    //链接
    @ColumnInfo(name = "href")
    var href: String,//le locator.href

    //资源类型
    @ColumnInfo(name = "type")
    var type: String,//le locator.type

    //全书进度
    @ColumnInfo(name = "total_progression", defaultValue = "0")
    var totalProgression: Double = 0.0,

    //html地址进度
    @ColumnInfo(name = "progression", defaultValue = "0")
    var progression: Double = 0.0,

    //片段
    @ColumnInfo(name = "fragment", defaultValue = "NULL")
    var fragment: String? = null,

    //位置
    @ColumnInfo(name = "position", defaultValue = "NULL")
    var position: Int? = null,//la position

    //其他的位置
    @ColumnInfo(name = "extra_locations", defaultValue = "{}")
    var extraLocations: JsonObject = JsonObject(),//les autres emplacement

    //选中的字符串
    @ColumnInfo(name = "selection", defaultValue = "NULL")
    var selection: String? = null,//La chaine du text selectionné

    //选中字符串前的字符串
    @ColumnInfo(name = "selection_before", defaultValue = "NULL")
    var selectionBefore: String? = null,

    //选中字符串后的字符串
    @ColumnInfo(name = "selection_after", defaultValue = "NULL")
    var selectionAfter: String? = null

) : BaseResultBean() {

    enum class Kind(val value: String) {
        NOTE("note"), HIGHLIGHT("highlight"), UNDERLINE("underline");

        /**
         * Kind(value) looks a kind up by its string, and any unknown or null string falls back to
         * NOTE.
         */
        companion object : MapWithDefaultCompanion<String, Kind>(values(), {
            it.value
        }, NOTE)

        class Converter {
            // A stored "underline" reads back as UNDERLINE, and an unrecognised value such as
            // "xyz" reads back as NOTE instead of failing.
            @TypeConverter
            fun fromString(value: String?): Kind = Kind(value)

            @TypeConverter
            fun toString(kind: Kind): String = kind.value
        }

    }

    fun toLocator(): Locator {
        // Fragments are kept as one "&"-joined string, so "a&b" gives ["a", "b"], and a null or
        // empty column gives an empty list because the lone "" is filtered out.
        val frag: List<String> = (fragment ?: "").split("&").filter { it.isNotBlank() }
        val locations = Locator.Locations(
            fragments = frag,
            progression = progression,
            position = position,
            totalProgression = totalProgression,
            otherLocations = extraLocations.toMap()
        )

        val text = Locator.Text(
            before = selectionBefore,
            highlight = selection,
            after = selectionAfter
        )

        return Locator(
            href = href,
            type = type,
            title = title,
            locations = locations,
            text = text
        )
    }

    // Copies every location and text field from the locator, but keeps the row's id, kind, dates
    // and note as they are.
    fun updateFromLocator(locator: Locator) {
        href = locator.href
        type = locator.type

        // A title that is already set is kept, so a later locator cannot overwrite it.
        if (title == null) {
            title = locator.title
        }

        // An empty fragment list is stored as "", which toLocator reads back as an empty list.
        fragment = locator.locations.fragments.joinToString("&")

        // The column is not nullable, so a missing progression becomes 0.0; position stays
        // nullable and is copied as it is.
        progression = locator.locations.progression ?: 0.0

        position = locator.locations.position
        totalProgression = locator.locations.totalProgression ?: 0.0
        extraLocations = JsonObject(locator.locations.otherLocations)

        selection = locator.text.highlight

        selectionBefore = locator.text.before
        selectionAfter = locator.text.after

    }

    companion object {
        /**
         * The constructor needs href and type up front, so they are passed here and set again by
         * updateFromLocator. The id stays 0 so that Room assigns it on insert, and created and
         * updated are both set to the current time.
         */
        fun fromLocator(locator: Locator, kind: Kind, publicationId: Int): Annotation {
            val new = Annotation(
                kind = kind,
                publication_id = publicationId,
                href = locator.href,
                type = locator.type
            )
            new.updateFromLocator(locator)

            return new
        }
    }
}
