// Stand-in for Readium's org.readium.r2.shared.publication.PublicationCollection (not served by any
// registry here): a named collection of a manifest (e.g. OPDS 2 "catalogs", "images", "navigation").
package org.readium.r2.shared.publication

import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.JSONable
import org.readium.r2.shared.extensions.toMap
import org.readium.r2.shared.toJSON

data class PublicationCollection(
    val metadata: Map<String, Any> = emptyMap(),
    val links: List<Link> = emptyList(),
    val subcollections: Map<String, List<PublicationCollection>> = emptyMap()
) : JSONable {

    override fun toJSON(): JSONObject = JSONObject().apply {
        if (metadata.isNotEmpty()) put("metadata", JSONObject(metadata))
        put("links", links.toJSON())
        subcollections.toJSON(this)
    }

    /**
     * fromJSON here returns a collection even when its links come out empty, unlike Readium, which
     * gives null for a collection without links; so an empty object or empty array under a key
     * passed to collectionsFromJSON still yields an entry.
     */
    companion object {

        /** An object with links/metadata, or an array of links. */
        fun fromJSON(json: Any?, normalizeHref: (String) -> String = { it }): PublicationCollection? = when (json) {
            is JSONObject -> PublicationCollection(
                @Suppress("UNCHECKED_CAST")
                (json.optJSONObject("metadata")?.toMap()?.filterValues { it != null } as Map<String, Any>?) ?: emptyMap(),
                Link.fromJSONArray(json.optJSONArray("links"), normalizeHref),
                collectionsFromJSON(json, normalizeHref, setOf("metadata", "links"))
            )
            is JSONArray -> PublicationCollection(links = Link.fromJSONArray(json, normalizeHref))
            else -> null
        }

        /** The collections under every key of [json] but [excluded]. */
        fun collectionsFromJSON(
            json: JSONObject,
            normalizeHref: (String) -> String = { it },
            excluded: Set<String> = emptySet()
        ): Map<String, List<PublicationCollection>> =
            json.keys().asSequence()
                .filter { it !in excluded }
                .associateWith { key ->
                    when (val value = json.opt(key)) {
                        is JSONObject -> listOfNotNull(fromJSON(value, normalizeHref))
                        is JSONArray ->
                            if ((0 until value.length()).all { value.optJSONObject(it)?.has("href") == true })
                                listOfNotNull(fromJSON(value, normalizeHref))
                            else
                                (0 until value.length()).mapNotNull { i -> value.optJSONObject(i)?.let { fromJSON(it, normalizeHref) } }
                        else -> emptyList()
                    }
                }
                .filterValues { it.isNotEmpty() }
    }
}

/** Writes each collection list under its key: a plain links array for a bare collection. */
internal fun Map<String, List<PublicationCollection>>.toJSON(into: JSONObject) {
    forEach { (key, collections) ->
        val bare = collections.singleOrNull()?.takeIf { it.metadata.isEmpty() && it.subcollections.isEmpty() }
        into.put(key, bare?.links?.toJSON() ?: JSONArray(collections.map { it.toJSON() }))
    }
}
