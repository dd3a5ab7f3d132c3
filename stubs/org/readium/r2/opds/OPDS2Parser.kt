// Stand-in for Readium's org.readium.r2.opds.OPDS2Parser (not served by any registry here): parses an
// OPDS 2 JSON feed (metadata with numberOfItems, links, facets, navigation, publications, groups)
// or a single document without feed collections (a publication, or a registry of "catalogs") into
// the feed/publication models. Every href is resolved against the feed URL.
package org.readium.r2.opds

import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.extensions.iso8601ToDate
import org.readium.r2.shared.extensions.optNullableInt
import org.readium.r2.shared.extensions.optNullableString
import org.readium.r2.shared.opds.Facet
import org.readium.r2.shared.opds.Feed
import org.readium.r2.shared.opds.Group
import org.readium.r2.shared.opds.OpdsMetadata
import org.readium.r2.shared.opds.ParseData
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.LocalizedString
import org.readium.r2.shared.publication.Manifest
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.Href
import java.net.URL

object OPDS2Parser {

    private val feedKeys = listOf("navigation", "publications", "groups", "facets")

    fun parse(jsonData: ByteArray, url: URL): ParseData {
        val json = JSONObject(String(jsonData, Charsets.UTF_8))
        val normalize: (String) -> String = { Href(it, url.toString()).string }
        return if (feedKeys.any { json.has(it) })
            ParseData(parseFeed(json, normalize), null, 2)
        else
            ParseData(null, publication(json, normalize) ?: throw IllegalArgumentException("OPDS 2 document without metadata"), 2)
    }

    private fun publication(json: JSONObject?, normalize: (String) -> String): Publication? =
        Manifest.fromJSON(json, normalize)?.let { Publication(it) }

    private fun metadata(json: JSONObject?): OpdsMetadata {
        val title = LocalizedString.fromJSON(json?.opt("title"))?.string ?: ""
        return OpdsMetadata(
            title = title,
            numberOfItems = json?.optNullableInt("numberOfItems"),
            itemsPerPage = json?.optNullableInt("itemsPerPage"),
            currentPage = json?.optNullableInt("currentPage"),
            modified = json?.optNullableString("modified")?.iso8601ToDate()
        )
    }

    private fun JSONObject.objects(key: String): List<JSONObject> =
        optJSONArray(key)?.let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it) } } ?: emptyList()

    private fun links(json: JSONArray?, normalize: (String) -> String): List<Link> = Link.fromJSONArray(json, normalize)

    /**
     * A feed with no metadata object or no title gets an empty title here, where Readium's parser
     * throws. Facets and groups without metadata likewise pass here with empty metadata instead of
     * failing.
     */
    private fun parseFeed(json: JSONObject, normalize: (String) -> String): Feed {
        val metadata = metadata(json.optJSONObject("metadata"))
        val feed = Feed(metadata.title, metadata)
        feed.links.addAll(links(json.optJSONArray("links"), normalize))
        feed.navigation.addAll(links(json.optJSONArray("navigation"), normalize))
        json.objects("publications").mapNotNullTo(feed.publications) { publication(it, normalize) }
        json.objects("facets").mapTo(feed.facets) { f ->
            Facet(metadata(f.optJSONObject("metadata"))).apply { links.addAll(links(f.optJSONArray("links"), normalize)) }
        }
        json.objects("groups").mapTo(feed.groups) { g ->
            Group(metadata(g.optJSONObject("metadata"))).apply {
                links.addAll(links(g.optJSONArray("links"), normalize))
                navigation.addAll(links(g.optJSONArray("navigation"), normalize))
                g.objects("publications").mapNotNullTo(publications) { publication(it, normalize) }
            }
        }
        return feed
    }
}
