/*
 * Treats a link's href as a local file path and pairs the file with a media type detected from it,
 * using the link's declared type as a hint.
 */
package com.lanredor.android.utils

import java.io.File
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.util.mediatype.MediaType

private suspend fun PublicationVersionSwapper.retrieveLocalCoroutine(
    link: Link
): Pair<File, MediaType?> {

    val file = File(link.href)

    if (file.exists()) {
        val mediaType = MediaType.ofFile(file, link.type)
        return Pair(file, mediaType)
    } else {
        // A missing file ends the lookup with this SwapException instead of returning a pair.
        throw PublicationVersionSwapper.SwapException.UnknownMediaType
    }
}
