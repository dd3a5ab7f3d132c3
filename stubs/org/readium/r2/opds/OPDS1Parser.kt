// Stand-in for Readium's org.readium.r2.opds.OPDS1Parser (not served by any registry here): parses an
// OPDS 1 Atom feed or entry into the feed/publication models. Navigation and acquisition entries,
// collection groups, facets (opds:facetGroup, opds:activeFacet, thr:count), feed links (search,
// next, previous...), images, and the OPDS data of acquisition links (price, indirect acquisitions,
// availability, holds, copies), stored in link properties in their OPDS 2 JSON shape. Every href is
// resolved against the feed URL.
package org.readium.r2.opds

import org.readium.r2.shared.extensions.iso8601ToDate
import org.readium.r2.shared.opds.Facet
import org.readium.r2.shared.opds.Feed
import org.readium.r2.shared.opds.Group
import org.readium.r2.shared.opds.OpdsMetadata
import org.readium.r2.shared.opds.ParseData
import org.readium.r2.shared.publication.Contributor
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Manifest
import org.readium.r2.shared.publication.Metadata
import org.readium.r2.shared.publication.Properties
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.PublicationCollection
import org.readium.r2.shared.publication.Subject
import org.readium.r2.shared.util.Href
import org.w3c.dom.Element
import java.net.URL

object OPDS1Parser {

    private const val ATOM = "http://www.w3.org/2005/Atom"
    private const val OPDS = "http://opds-spec.org/2010/catalog"
    private const val THR = "http://purl.org/syndication/thread/1.0"
    private const val OPENSEARCH = "http://a9.com/-/spec/opensearch/1.1/"
    private const val REL_ACQUISITION = "http://opds-spec.org/acquisition"
    private const val REL_FACET = "http://opds-spec.org/facet"
    private val imageRels = setOf(
        "http://opds-spec.org/image", "http://opds-spec.org/image/thumbnail",
        "x-stanza-cover-image", "x-stanza-cover-image-thumbnail"
    )

    /**
     * Only feed bytes the caller has already fetched are parsed here. Readium's parser also has
     * calls that fetch a feed URL itself and that fetch a feed's OpenSearch template.
     */
    fun parse(xmlData: ByteArray, url: URL): ParseData {
        val root = parseXml(xmlData)
        return when (root.localName) {
            "feed" -> ParseData(parseFeed(root, url), null, 1)
            "entry" -> ParseData(null, parseEntry(root, url), 1)
            else -> throw IllegalArgumentException("Not an OPDS 1 document: <${root.localName}>")
        }
    }

    private fun parseFeed(root: Element, url: URL): Feed {
        val title = root.child("title", ATOM)?.text ?: ""
        val itemsPerPage = root.child("itemsPerPage", OPENSEARCH)?.text?.toIntOrNull()
        val startIndex = root.child("startIndex", OPENSEARCH)?.text?.toIntOrNull()
        val feed = Feed(
            title,
            OpdsMetadata(
                title = title,
                numberOfItems = root.child("totalResults", OPENSEARCH)?.text?.toIntOrNull(),
                itemsPerPage = itemsPerPage,
                currentPage = if (startIndex != null && itemsPerPage != null && itemsPerPage > 0) (startIndex - 1) / itemsPerPage + 1 else null,
                modified = root.child("updated", ATOM)?.text?.iso8601ToDate()
            )
        )

        for (element in root.children("link", ATOM)) {
            val link = parseLink(element, url) ?: continue
            if (REL_FACET in link.rels) {
                val groupName = element.attr("facetGroup", OPDS) ?: ""
                val facet = feed.facets.firstOrNull { it.metadata.title == groupName }
                    ?: Facet(groupName).also { feed.facets.add(it) }
                val active = element.attr("activeFacet", OPDS) == "true"
                facet.links.add(link.copy(rels = if (active) setOf("self") else emptySet()))
            } else {
                feed.links.add(link)
            }
        }

        for (entry in root.children("entry", ATOM)) {
            val links = entry.children("link", ATOM)
            val collection = links.firstOrNull { it.attr("rel") == "collection" }?.let { parseLink(it, url) }
            val group = collection?.let { c ->
                feed.groups.firstOrNull { g -> g.links.any { it.href == c.href } }
                    ?: Group(c.title ?: "").also {
                        it.links.add(c.copy(rels = setOf("self")))
                        feed.groups.add(it)
                    }
            }
            if (links.any { it.attr("rel")?.startsWith(REL_ACQUISITION) == true }) {
                val publication = parseEntry(entry, url)
                (group?.publications ?: feed.publications).add(publication)
            } else {
                val element = links.firstOrNull { it.attr("rel") != "collection" } ?: continue
                val link = parseLink(element, url) ?: continue
                val navigation = link.copy(title = entry.child("title", ATOM)?.text ?: link.title)
                (group?.navigation ?: feed.navigation).add(navigation)
            }
        }
        return feed
    }

    private fun parseEntry(entry: Element, url: URL): Publication {
        val links = mutableListOf<Link>()
        val images = mutableListOf<Link>()
        for (element in entry.children("link", ATOM)) {
            val link = parseLink(element, url) ?: continue
            if (link.rels.any { it in imageRels }) images.add(link) else links.add(link)
        }
        val metadata = Metadata(
            identifier = entry.child("identifier")?.text ?: entry.child("id", ATOM)?.text,
            title = entry.child("title", ATOM)?.text ?: "",
            published = (entry.child("issued") ?: entry.child("published", ATOM))?.text?.iso8601ToDate(),
            languages = entry.children("language").map { it.text },
            subjects = entry.children("category", ATOM).mapNotNull { c ->
                val name = c.attr("label") ?: c.attr("term") ?: return@mapNotNull null
                Subject(name = name, scheme = c.attr("scheme"), code = c.attr("term"))
            },
            authors = entry.children("author", ATOM).mapNotNull { a ->
                val name = a.child("name", ATOM)?.text ?: return@mapNotNull null
                Contributor(name = name, links = listOfNotNull(a.child("uri", ATOM)?.text?.let { Link(href = resolve(it, url)) }))
            },
            publishers = entry.children("publisher").map { Contributor(name = it.text) },
            description = (entry.child("content", ATOM) ?: entry.child("summary", ATOM))?.text
        )
        val subcollections = if (images.isEmpty()) emptyMap() else mapOf("images" to listOf(PublicationCollection(links = images)))
        return Publication(Manifest(metadata = metadata, links = links, subcollections = subcollections))
    }

    private fun resolve(href: String, url: URL): String = Href(href, url.toString()).string

    private fun parseLink(element: Element, url: URL): Link? {
        val href = element.attr("href") ?: return null
        val properties = mutableMapOf<String, Any?>()
        element.attr("count", THR)?.toIntOrNull()?.let { properties["numberOfItems"] = it }
        element.child("price", OPDS)?.let { price ->
            val value = price.text.toDoubleOrNull()
            val currency = price.attr("currencycode") ?: price.attr("currencyCode")
            if (value != null && currency != null) properties["price"] = mapOf("currency" to currency, "value" to value)
        }
        element.children("indirectAcquisition", OPDS).map { indirectAcquisition(it) }
            .takeIf { it.isNotEmpty() }?.let { properties["indirectAcquisition"] = it }
        element.child("availability", OPDS)?.let { a ->
            properties["availability"] = mapOf(
                "state" to (a.attr("status") ?: a.attr("state")),
                "since" to a.attr("since"),
                "until" to a.attr("until")
            ).filterValues { it != null }
        }
        element.child("holds", OPDS)?.let { h ->
            properties["holds"] = mapOf("total" to h.attr("total")?.toIntOrNull(), "position" to h.attr("position")?.toIntOrNull())
                .filterValues { it != null }
        }
        element.child("copies", OPDS)?.let { c ->
            properties["copies"] = mapOf("total" to c.attr("total")?.toIntOrNull(), "available" to c.attr("available")?.toIntOrNull())
                .filterValues { it != null }
        }
        return Link(
            href = resolve(href, url),
            type = element.attr("type"),
            title = element.attr("title"),
            rels = element.attr("rel")?.split(' ')?.filter { it.isNotEmpty() }?.toSet() ?: emptySet(),
            properties = Properties(properties)
        )
    }

    private fun indirectAcquisition(element: Element): Map<String, Any?> =
        mapOf(
            "type" to element.attr("type"),
            "child" to element.children("indirectAcquisition", OPDS).map { indirectAcquisition(it) }
        )
}
