// Stand-in for Readium's org.readium.r2.shared.publication.asset.FileAsset (not served by any registry
// here): a publication file with a known or sniffed media type.
package org.readium.r2.shared.publication.asset

import java.io.File
import org.readium.r2.shared.util.mediatype.MediaType

class FileAsset private constructor(val file: File, private var knownMediaType: MediaType?, private val mediaTypeHint: String?) {

    constructor(file: File, mediaType: MediaType? = null) : this(file, mediaType, null)

    constructor(file: File, mediaTypeHint: String?) : this(file, null, mediaTypeHint)

    val name: String get() = file.name

    suspend fun mediaType(): MediaType =
        knownMediaType ?: (MediaType.ofFile(file, mediaTypeHint) ?: MediaType.BINARY).also { knownMediaType = it }

    override fun toString(): String = "FileAsset(${file.path})"
}
