// Stand-in for Readium's org.readium.r2.shared.publication.Manifest (not served by any registry here):
// a Readium Web Publication / OPDS 2 manifest (metadata, links, reading order, resources, collections).
package org.readium.r2.shared.publication

import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.JSONable
import org.readium.r2.shared.extensions.optStringsFromArrayOrSingle
import org.readium.r2.shared.toJSON

data class Manifest(
    val context: List<String> = emptyList(),
    val metadata: Metadata = Metadata(),
    val links: List<Link> = emptyList(),
    val readingOrder: List<Link> = emptyList(),
    val resources: List<Link> = emptyList(),
    val tableOfContents: List<Link> = emptyList(),
    val subcollections: Map<String, List<PublicationCollection>> = emptyMap()
) : JSONable {

    override fun toJSON(): JSONObject = JSONObject().apply {
        if (context.isNotEmpty()) put("@context", JSONArray(context))
        put("metadata", metadata.toJSON())
        put("links", links.toJSON())
        put("readingOrder", readingOrder.toJSON())
        if (resources.isNotEmpty()) put("resources", resources.toJSON())
        if (tableOfContents.isNotEmpty()) put("toc", tableOfContents.toJSON())
        subcollections.toJSON(this)
    }

    companion object {
        private val knownKeys = setOf("@context", "metadata", "links", "readingOrder", "spine", "resources", "toc")

        /** Null without a "metadata" object. */
        fun fromJSON(json: JSONObject?, normalizeHref: (String) -> String = { it }): Manifest? {
            val metadata = Metadata.fromJSON(json?.optJSONObject("metadata"), normalizeHref) ?: return null
            json!!
            return Manifest(
                context = json.optStringsFromArrayOrSingle("@context"),
                metadata = metadata,
                links = Link.fromJSONArray(json.optJSONArray("links"), normalizeHref),
                readingOrder = Link.fromJSONArray(json.optJSONArray("readingOrder") ?: json.optJSONArray("spine"), normalizeHref),
                resources = Link.fromJSONArray(json.optJSONArray("resources"), normalizeHref),
                tableOfContents = Link.fromJSONArray(json.optJSONArray("toc"), normalizeHref),
                subcollections = PublicationCollection.collectionsFromJSON(json, normalizeHref, knownKeys)
            )
        }
    }
}
