// Stand-in for Readium's org.readium.r2.shared.publication.Publication (not served by any registry
// here): an opened publication, its manifest, access to its resources and its opening errors.
package org.readium.r2.shared.publication

import java.io.FileNotFoundException
import org.readium.r2.shared.ReadiumCSSName
import org.readium.r2.shared.UserException
import org.readium.r2.shared.fetcher.BytesResource
import org.readium.r2.shared.fetcher.Resource

/**
 * [resource] gives read access to a link of the publication (null when it has none);
 * [protectionError] is set by the opener when the content protection locks the publication.
 */
class Publication(
    val manifest: Manifest,
    val type: TYPE = TYPE.WEBPUB,
    val cssStyle: String? = null,
    val protectionError: UserException? = null,
    private val resource: (Link) -> Resource? = { null }
) {

    enum class TYPE { EPUB, CBZ, FXL, WEBPUB, AUDIO, DiViNa }

    val metadata: Metadata get() = manifest.metadata
    val links: List<Link> get() = manifest.links
    val readingOrder: List<Link> get() = manifest.readingOrder
    val resources: List<Link> get() = manifest.resources
    val tableOfContents: List<Link> get() = manifest.tableOfContents
    val subcollections: Map<String, List<PublicationCollection>> get() = manifest.subcollections

    val jsonManifest: String by lazy { manifest.toJSON().toString() }

    val userSettingsUIPreset: MutableMap<ReadiumCSSName, Boolean> = mutableMapOf()

    private val allLinks: List<Link> get() = links + readingOrder + resources

    fun linkWithRel(rel: String): Link? = allLinks.firstWithRel(rel)

    fun linksWithRel(rel: String): List<Link> = allLinks.filterByRel(rel)

    fun linkWithHref(href: String): Link? = allLinks.firstOrNull { it.href == href }

    fun get(link: Link): Resource = resource(link) ?: BytesResource { throw FileNotFoundException(link.href) }

    /** Nothing is held open: [resource] opens the file on each read. */
    fun close() {}

    sealed class OpeningException(message: String, cause: Throwable? = null) : UserException(message, cause) {
        class UnsupportedFormat(cause: Throwable? = null) : OpeningException("Publication format not supported", cause)
        class NotFound(cause: Throwable? = null) : OpeningException("Publication file not found", cause)
        class ParsingFailed(cause: Throwable? = null) : OpeningException("The publication file is corrupted", cause)
        class Forbidden(cause: Throwable? = null) : OpeningException("You are not allowed to open this publication", cause)
        class Unavailable(cause: Throwable? = null) : OpeningException("Not available, please try again later", cause)
        class IncorrectCredentials(cause: Throwable? = null) : OpeningException("Provided credentials were incorrect", cause)
    }
}
