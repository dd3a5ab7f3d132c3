/*
 * Describes a book to import, from OPDS by default or from a file, with its href, media type,
 * source-deletion flag and optional licence end, sample flag, link and publication.
 */
package com.lanredor.android.bean

import java.io.File
import org.joda.time.DateTime
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.util.mediatype.MediaType

data class ImportBook(
    val type: Type = Type.OPDS,
    val href: String,
    val mediaType: MediaType,
    val deleteSourceFile: Boolean,
    val licenseEnd: DateTime? = null,
    val sample: Boolean = false,
    val link: Link? = null,
    val publication: Publication? = null
) {
    /**
     * Builds a new FileAsset on each read, treating href as a local file path with the stored
     * media type.
     */
    val asset: FileAsset
        get() {
            return FileAsset(File(href), mediaType)
        }

    enum class Type {
        OPDS, FILE
    }
}
