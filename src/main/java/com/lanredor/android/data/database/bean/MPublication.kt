/*
 * Room entity for one row of the "publications" table, with derived values taken from its own
 * columns: the local path from href, the media type from type, and an asset built from both. The
 * suspend helpers look up contributor names and progression in the database by this row's id, so
 * they only give useful results once the row has been saved and id is no longer the default 0. The
 * download and offload flags compare the media type with the "alternate" links stored in extras.
 */
package com.lanredor.android.data.database.bean

import android.content.Context
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import com.lanredor.android.R
import com.lanredor.android.bean.BaseResultBean
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.utils.UiHelper
import com.lanredor.android.utils.http.isPackaged
import java.io.File
import java.net.URLDecoder
import java.util.Date
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.util.mediatype.MediaType

/**
 * Duplicate identifier or href values break the unique indices. Deleting the referenced Bookmark
 * sets current_bookmark_id to null rather than deleting the publication.
 */
@Entity(
  tableName = "publications",
  indices = [
    Index(value = ["updated"]),
    Index(value = ["identifier"], unique = true),
    Index(value = ["href"], unique = true),
    Index(value = ["title_sort"]),
    Index(value = ["type"]),
    Index(value = ["sample"]),
    Index(value = ["finished"]),
    Index(value = ["expires"]),
    Index(value = ["progression"]),
    Index(value = ["current_bookmark_id"]),
    Index(value = ["finished", "progression"])
  ],
  foreignKeys = [ForeignKey(
    entity = Bookmark::class,
    parentColumns = arrayOf("id"),
    childColumns = arrayOf("current_bookmark_id"),
    onDelete = ForeignKey.SET_NULL
  )]
)
/**
 * title_sort takes title's value only at construction, so a later change to title leaves
 * title_sort unchanged.
 */
data class MPublication(
  @PrimaryKey(autoGenerate = true)
  @ColumnInfo(name = "id")
  var id: Int = 0,
  @ColumnInfo(name = "created")
  var created: Date = Date(),
  @ColumnInfo(name = "updated")
  var updated: Date = Date(),
  @ColumnInfo(name = "identifier", defaultValue = "NULL")
  var identifier: String? = null,
  @ColumnInfo(name = "title")
  var title: String,
  @ColumnInfo(name = "title_sort")
  var title_sort: String = title,
  @ColumnInfo(name = "language", defaultValue = "NULL")
  var language: String? = null,
  @ColumnInfo(name = "href")
  var href: String,
  @ColumnInfo(name = "type")
  var type: String,
  @ColumnInfo(name = "cover", defaultValue = "NULL")
  var cover: String? = null,
  @ColumnInfo(name = "source", defaultValue = "NULL")
  var source: String? = null,
  @ColumnInfo(name = "sample", defaultValue = "0")
  var sample: Boolean = false,
  @ColumnInfo(name = "finished", defaultValue = "0")
  var finished: Boolean = false,
  @ColumnInfo(name = "expires", defaultValue = "NULL")
  var expires: Date? = null,
  @ColumnInfo(name = "progression", defaultValue = "0")
  var progression: Double = 0.0,
  @ColumnInfo(name = "current_bookmark_id", defaultValue = "NULL")
  var currentBookmarkId: Int? = null,
  @ColumnInfo(name = "rating", defaultValue = "NULL")
  var rating: Double? = null,
  @ColumnInfo(name = "extras", defaultValue = "{}")
  var extras: PublicationExtras = PublicationExtras(),
) : BaseResultBean() {

  // Whether this item is selected; not persisted.
  @Ignore
  var isSelected: Boolean = false

  // Built anew on each access from path and the raw type string.
  val asset get() = FileAsset(File(path), type)

  suspend fun getAuthorNames(context: Context): String? {
    // Returns null instead of an empty string when there are no contributors. Names ["A", "B"]
    // become "A, B".
    return CantookDatabase.getDatabase(context).publicationContributorDao()
              .findContributorNames(id).takeIf { it.isNotEmpty() }?.joinToString(", ")
  }

  // An unparseable type falls back to BINARY, so this is never null.
  val mediaType: MediaType
    get() = MediaType.parse(type) ?: MediaType.BINARY

  val path: String
    get() =
      URLDecoder.decode(href, "UTF-8").removePrefix("file://").removePrefix("/file:")

  suspend fun getProgression(context: Context): Float? {
    // Read from the database by id, not from the progression field of this object.
    return CantookDatabase.getDatabase(context).publicationDao().getProgression(id)
  }

  suspend fun getProgressionString(context: Context): String? {
    return getProgression(context)?.let { UiHelper.formatProgression(it) }
  }

  // True for a manifest type that has an alternate link to a packaged file.
  val isDownloadable: Boolean
    get() = mediaType.isRwpm && extras.links.any { link ->
      link.rels.contains("alternate") && link.mediaType.isPackaged
    }

  // The reverse of isDownloadable: a packaged file with an alternate manifest link.
  val isOffloadable: Boolean
    get() = mediaType.isPackaged && extras.links.any { link ->
      link.rels.contains("alternate") && link.mediaType.isRwpm
    }

  // Audiobook manifests and packages get the "play" label, and every other type gets "read".
  fun openTitle(context: Context): String {
    return context.getString(
      if (mediaType.matchesAny(
          MediaType.READIUM_AUDIOBOOK_MANIFEST,
          MediaType.READIUM_AUDIOBOOK,
        )
      ) R.string.play else R.string.read
    )
  }
}
