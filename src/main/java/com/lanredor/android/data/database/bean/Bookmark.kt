/*
 * Stores a reading position as a Room row linked to a publication row, and converts it to and from
 * a Readium Locator. Deleting the parent publication deletes its bookmarks through the cascading
 * foreign key. toLocator and updateFromLocator mirror each other field by field, keeping the
 * fragment list as one "&"-joined string, and fromLocator builds a row and then fills it through
 * updateFromLocator.
 */
package com.lanredor.android.data.database.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.lanredor.android.bean.BaseResultBean
import java.util.Date
import org.readium.r2.shared.publication.Locator

/**
 * Bookmarks database model.
 */
@Entity(
    tableName = "bookmarks",
    foreignKeys = [
        ForeignKey(entity = MPublication::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("publication_id"),
            onDelete = ForeignKey.CASCADE)],
    indices = [Index(value = ["updated"]), Index(value = ["publication_id"]), Index(value = ["publication_id", "href"])])
/**
 * An id of 0 lets Room assign the key on insert; publication_id, href and type have no defaults,
 * so every row must name them.
 */
data class Bookmark(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Int = 0,

    @ColumnInfo(name = "created")
    var created: Date = Date(),

    @ColumnInfo(name = "updated")
    var updated: Date = Date(),

    @ColumnInfo(name = "publication_id")
    var publication_id: Int,

    /** Bookmark's location. */

    @ColumnInfo(name = "href")
    var href: String,

    @ColumnInfo(name = "type")
    var type: String,

    @ColumnInfo(name = "title", defaultValue = "NULL")
    var title: String? = null,

    @ColumnInfo(name = "total_progression", defaultValue = "0")
    var totalProgression: Double = 0.0,

    @ColumnInfo(name = "progression", defaultValue = "0")
    var progression: Double = 0.0,

    @ColumnInfo(name = "fragment", defaultValue = "NULL")
    var fragment: String? = null,

    @ColumnInfo(name = "position", defaultValue = "NULL")
    var position: Int? = null,

    @ColumnInfo(name = "extra_locations", defaultValue = "{}")
    var extraLocations: JsonObject = JsonObject(),

    /** Bookmark's textual context (highlighted). */

    @ColumnInfo(name = "text", defaultValue = "NULL")
    var text: String? = null

) : BaseResultBean() {

    /** Converts the DB bookmark to the Readium domain Locator. */
    fun toLocator(): Locator {
        // A null fragment gives an empty list, and blank pieces are dropped, so "a&&b" yields
        // ["a", "b"].
        val fragments = (fragment ?: "").split("&").filter { it.isNotBlank() }
        val locations = Locator.Locations(
            fragments = fragments,
            progression = progression,
            position = position,
            totalProgression = totalProgression,
            otherLocations = extraLocations.toMap()
        )
        val text = Locator.Text(highlight = this.text)

        return org.readium.r2.shared.publication.Locator(href, type, title, locations, text)
    }

    /** Updates the DB bookmark's fields from the given Locator. */
    fun updateFromLocator(locator: org.readium.r2.shared.publication.Locator) {
        href = locator.href
        type = locator.type
        title = locator.title
        // An empty list joins to "", which toLocator reads back as an empty list, so this never
        // leaves fragment null.
        fragment = locator.locations.fragments.joinToString("&")
        // A missing progression is stored as 0.0, so toLocator later reports 0.0 rather than null;
        // the same holds for totalProgression.
        progression = locator.locations.progression ?: 0.0
        position = locator.locations.position
        totalProgression = locator.locations.totalProgression ?: 0.0
        text = locator.text.highlight
        extraLocations = JsonObject(locator.locations.otherLocations)
    }

    // The constructor needs href and type, so fromLocator passes them first; updateFromLocator
    // then sets the remaining fields, while created and updated keep the time of construction.
    companion object {

        /** Creates a new DB bookmark from a Locator. */
        fun fromLocator(locator: org.readium.r2.shared.publication.Locator, publicationId: Int): Bookmark =
            Bookmark(publication_id = publicationId, href = locator.href, type = locator.type).apply{ updateFromLocator(locator) }
    }

}
