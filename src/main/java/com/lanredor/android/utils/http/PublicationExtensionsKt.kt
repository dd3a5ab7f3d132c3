/*
 * Extension functions on a Readium Publication that choose an acquisition link, classify the
 * publication, and read its identifier, rights end date and special links. acquisitionLink is the
 * core choice: the ACSM fallback, the ACSM-only check and mediaCategory all call it. The private
 * helpers search links and their nested indirect-acquisition trees for a media type. Nothing is
 * stored between calls; every function reads only the publication's links and metadata.
 */
package com.lanredor.android.utils.http

import com.lanredor.android.utils.extensions.containsMatching
import java.util.Date
import org.readium.r2.lcp.lcpLicense
import org.readium.r2.shared.opds.Acquisition
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.firstWithMediaType
import org.readium.r2.shared.publication.opds.indirectAcquisitions
import org.readium.r2.shared.util.mediatype.MediaType

/**
 * Recurses into each acquisition's children, so a match at any depth of the indirect-acquisition
 * tree counts.
 */
private fun List<Acquisition>.hasMediaTypeInAcquisitionTree(
    mediaType: MediaType
): Boolean {
    return containsMatching { acquisition ->
        mediaType.matches(acquisition.type) || acquisition.children.hasMediaTypeInAcquisitionTree(mediaType)
    }
}

/**
 * A link counts either by its own media type or by any acquisition nested under its indirect
 * acquisitions.
 */
private fun List<Link>.containsMediaTypeLink(
    mediaType: MediaType
): Boolean {
    return containsMatching { link ->
        mediaType.matches(link.mediaType) ||
                link.properties.indirectAcquisitions.hasMediaTypeInAcquisitionTree(mediaType)
    }
}

fun Publication.acquisitionLink(): Link? {
    // Sample links are dropped first so a preview is never chosen. Priority after that is an LCP
    // license, then any Readium manifest, then the listed packaged formats.
    val links = links.filterNot { it.rels.contains("http://opds-spec.org/acquisition/sample") }
    var acquisitionLink = links.firstWithMediaType(MediaType.LCP_LICENSE_DOCUMENT)
    // Reached only when no LCP license link exists.
    if (acquisitionLink == null) acquisitionLink = links.firstOrNull { it.mediaType.isRwpm }
    if (acquisitionLink == null) {
        acquisitionLink = links.firstWithMediaTypes(
            MediaType.READIUM_AUDIOBOOK, MediaType.READIUM_WEBPUB, MediaType.DIVINA,
            MediaType.EPUB, MediaType.PDF, MediaType.CBZ, MediaType.ZAB
        )
    }
    return acquisitionLink
}

/**
 * Falls back to an ACSM acquisition link when no other acquisition link is found.
 */
fun Publication.acquisitionLinkAll(): Link? {
    // This fallback searches the unfiltered links, so unlike acquisitionLink it can return a
    // sample link. It matches ACSM either on the link itself or anywhere in its
    // indirect-acquisition tree.
    return acquisitionLink() ?: links.firstOrNull {
        MediaType.ACSM.matches(it.mediaType) ||
                it.properties.indirectAcquisitions.hasMediaTypeInAcquisitionTree(MediaType.ACSM)
    }
}

/**
 * Same order as acquisitionLink, but without the isRwpm step.
 */
fun Publication.acquisitionLinkWithoutRwpm(): Link? {
    val links = links.filterNot { it.rels.contains("http://opds-spec.org/acquisition/sample") }
    var acquisitionLink = links.firstWithMediaType(MediaType.LCP_LICENSE_DOCUMENT)
    if (acquisitionLink == null) {
        acquisitionLink = links.firstWithMediaTypes(
            MediaType.READIUM_AUDIOBOOK, MediaType.READIUM_WEBPUB, MediaType.DIVINA,
            MediaType.EPUB, MediaType.PDF, MediaType.CBZ, MediaType.ZAB
        )
    }
    return acquisitionLink
}

fun Publication.expirationDate(): Date? {
    // The LCP license's rights end takes precedence. The audiobook rights end is used only when
    // the license, its rights or its end is missing; null if both are absent.
    return lcpLicense?.license?.rights?.end ?: metadata.audiobookRights?.end
}

fun Publication.hasOnlyAcsmAcquisition(): Boolean {
    // Example: a lone ACSM link gives true. Adding an EPUB link makes acquisitionLink non-null and
    // gives false. Note that the two license checks look at all links, samples included.
    return acquisitionLink() == null &&
            !links.containsMediaTypeLink(MediaType.LCP_LICENSE_DOCUMENT) &&
            links.containsMediaTypeLink(MediaType.ACSM)
}

fun Publication.publicationIdentifier(): String {
    // Falls back from the metadata identifier to the self link href, then to the title.
    return metadata.identifier
        ?: linkWithRel("self")?.href
        ?: metadata.title
}

fun Publication.mediaCategory(): PublicationType? {
    // Branch order decides ties. For example, an audiobook that also belongs to "schema:Newspaper"
    // is AUDIOBOOK, and a BOOK-typed publication in a periodical is PERIODICAL.
    return when {
        this.metadata.schemaOrgType == MediaCategory.AUDIOBOOK || this.isAudioBook() -> PublicationType.AUDIOBOOK
        this.metadata.schemaOrgType == MediaCategory.MOVIE -> PublicationType.MOVIE
        metadata.belongsTo["schema:Newspaper"] != null -> PublicationType.NEWSPAPER
        metadata.belongsTo["schema:Periodical"] != null
                || this.metadata.schemaOrgType == MediaCategory.PUBLICATION_ISSUE -> PublicationType.PERIODICAL
        this.metadata.schemaOrgType == MediaCategory.BOOK
                || listOf(Publication.TYPE.EPUB,
            Publication.TYPE.CBZ,
            Publication.TYPE.FXL,
            Publication.TYPE.WEBPUB).contains(this.type) -> PublicationType.EBOOK
        // Last chance for EBOOK is when the chosen acquisition link's media type is a publication
        // format; otherwise the result is null.
        acquisitionLink()?.mediaType?.isPublication == true -> PublicationType.EBOOK
        else -> null
    }
}

fun Publication.opds1EntryAlternateLink(): Link? {
    // Returns the first link, in link order, that is both rel alternate and an OPDS 1 entry.
    return links.find { link ->
        link.rels.contains("alternate") && link.mediaType.matches(MediaType.OPDS1_ENTRY)
    }
}

fun Publication.readOnlineLink(): Link? {
    // The rel must equal the plain acquisition URI, the link must have no indirect acquisitions,
    // and it must be HTML. So only a link that points straight at a web page qualifies.
    return links.find { link ->
        link.rels.containsMatching { it == "http://opds-spec.org/acquisition" } &&
                link.properties.indirectAcquisitions.isEmpty() && link.mediaType.isHtml
    }
}

fun Publication.selfLinkHref(): String? {
    return linkWithRel("self")?.href
}

// Only the first non-sample acquisition link decides.
fun Publication.isAudioBook(): Boolean {
    // Prefix matching lets acquisition subtypes such as buy or borrow count too. If no such link
    // exists, the result is false.
    return links.firstOrNull {
        it.rels.any { rel -> rel.startsWith("http://opds-spec.org/acquisition") }
                && !it.rels.contains("http://opds-spec.org/acquisition/sample")
    }?.let {
        // Only the first level of indirect acquisitions is checked here, unlike the recursive
        // helpers above.
        it.mediaType.matchesAny(MediaType.READIUM_AUDIOBOOK, MediaType.READIUM_AUDIOBOOK_MANIFEST) || it.properties.indirectAcquisitions.any { acq ->
            acq.mediaType.matchesAny(
                MediaType.READIUM_AUDIOBOOK,
                MediaType.READIUM_AUDIOBOOK_MANIFEST
            )
        }
    } ?: false
}

fun Publication.isOpds2(): Boolean {
    // The == true comparison turns a missing self link or media type into false.
    return linkWithRel("self")?.mediaType?.matchesAny(
        MediaType.OPDS2,
        MediaType.OPDS2_PUBLICATION
    ) == true
}
