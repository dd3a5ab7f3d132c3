/*
 * Helpers that label OPDS links, filter and select them, and resolve the media type a link finally
 * delivers. linkMediaType relies on acquisitionMediaType, which searches indirect acquisitions
 * depth-first before falling back to the link's own type.
 */
package com.lanredor.android.utils.http

import android.content.Context
import com.lanredor.android.R
import com.lanredor.android.utils.extensions.containsMatching
import org.readium.r2.shared.opds.Acquisition
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.opds.indirectAcquisitions
import org.readium.r2.shared.util.mediatype.MediaType

/**
 * The audiobook check precedes isRwpm, so "play" wins for audiobook manifests.
 */
fun Link.actionTitle(context: Context): String =
    when {
        mediaType.matches(MediaType.READIUM_AUDIOBOOK_MANIFEST) -> context.getString(R.string.play)
        mediaType.isRwpm -> context.getString(R.string.read)
        else -> context.getString(R.string.download)
    }

/**
 * Links whose rels all lack the prefix, including links with no rels, are dropped.
 */
fun List<Link>.filterByRelPrefix(prefix: String): List<Link> =
    filter { link ->
        link.rels.any { it.startsWith(prefix) }
    }

fun List<Link>.firstWithMediaTypes(vararg mediaTypes: MediaType): Link? =
    firstOrNull { it.mediaType.matchesAny(*mediaTypes) }

/**
 * A nested child's type wins over its parent's, and the first parsable type ends the search; empty
 * or unparsable input gives null.
 */
fun List<Acquisition>.acquisitionMediaType(): MediaType? {
    forEach {
        // This return exits acquisitionMediaType itself, not just the lambda.
        it.children.acquisitionMediaType()?.let { return it }
        MediaType.parse(it.type)?.let { return it }
    }
    return null
}

val Link.linkMediaType: MediaType
    get() {
        return properties.indirectAcquisitions.acquisitionMediaType()
            ?: mediaType
    }

/**
 * Matches any rel under the OPDS acquisition namespace, e.g. ".../acquisition/buy".
 */
val Link.isOpdsAcquisition: Boolean
    get() = rels.containsMatching { it.startsWith("http://opds-spec.org/acquisition") }
