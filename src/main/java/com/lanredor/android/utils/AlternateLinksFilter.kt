/*
 * Selects alternate links from the swapper entity's extras whose media type passes a
 * caller-supplied predicate, ordered with local hrefs ahead of network URLs.
 */
package com.lanredor.android.utils

import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.util.mediatype.MediaType

internal class AlternateLinksFilter(private val swapper: PublicationVersionSwapper) {

    operator fun invoke(matches: (mediaType: MediaType) -> Boolean): List<Link> {
        return swapper.entity.extras.links.filter { link ->
            val alternateRel = link.rels.contains("alternate")
            val mediaType = link.mediaType
            // Links without a media type are dropped before the predicate runs.
            alternateRel && mediaType != null && matches(mediaType)
        }.sortedWith(NetworkUrlLastComparator)
        // Network URLs go last.
    }
}
