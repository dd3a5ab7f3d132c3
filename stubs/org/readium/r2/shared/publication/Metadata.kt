// Stand-in for Readium's org.readium.r2.shared.publication.Metadata (not served by any registry here):
// the metadata of a publication, parsed from and written to Readium Web Publication / OPDS 2 JSON.
package org.readium.r2.shared.publication

import java.util.Date
import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.JSONable
import org.readium.r2.shared.extensions.iso8601ToDate
import org.readium.r2.shared.extensions.optNullableDouble
import org.readium.r2.shared.extensions.optNullableInt
import org.readium.r2.shared.extensions.optNullableString
import org.readium.r2.shared.extensions.optStringsFromArrayOrSingle
import org.readium.r2.shared.extensions.toIso8601String
import org.readium.r2.shared.extensions.toMap
import org.readium.r2.shared.toJSON

data class Metadata(
    val identifier: String? = null,
    val type: String? = null,
    val title: String = "",
    val published: Date? = null,
    val languages: List<String> = emptyList(),
    val subjects: List<Subject> = emptyList(),
    val authors: List<Contributor> = emptyList(),
    val contributors: List<Contributor> = emptyList(),
    val publishers: List<Contributor> = emptyList(),
    val imprints: List<Contributor> = emptyList(),
    val description: String? = null,
    val duration: Double? = null,
    val numberOfPages: Int? = null,
    val belongsTo: Map<String, List<Contributor>> = emptyMap(),
    /** Any other entry, as JSON-like maps, lists and values. */
    val otherMetadata: Map<String, Any> = emptyMap()
) : JSONable {

    val belongsToCollections: List<Contributor> get() = belongsTo["collection"] ?: emptyList()
    val belongsToSeries: List<Contributor> get() = belongsTo["series"] ?: emptyList()

    operator fun get(key: String): Any? = otherMetadata[key]

    override fun toJSON(): JSONObject = JSONObject(otherMetadata).apply {
        putOpt("identifier", identifier)
        putOpt("@type", type)
        put("title", title)
        putOpt("published", published?.toIso8601String())
        if (languages.isNotEmpty()) put("language", JSONArray(languages))
        if (subjects.isNotEmpty()) put("subject", subjects.toJSON())
        if (authors.isNotEmpty()) put("author", authors.toJSON())
        if (contributors.isNotEmpty()) put("contributor", contributors.toJSON())
        if (publishers.isNotEmpty()) put("publisher", publishers.toJSON())
        if (imprints.isNotEmpty()) put("imprint", imprints.toJSON())
        putOpt("description", description)
        putOpt("duration", duration)
        putOpt("numberOfPages", numberOfPages)
        if (belongsTo.isNotEmpty()) put("belongsTo", JSONObject().apply { belongsTo.forEach { (k, v) -> put(k, v.toJSON()) } })
    }

    companion object {
        /**
         * Each role listed here is merged into contributors, with that role added to its roles.
         * Readium's Metadata instead keeps each of these roles in its own list (translators,
         * editors, artists and so on).
         */
        private val otherRoles = listOf(
            "translator", "editor", "artist", "illustrator", "letterer", "penciler", "colorist", "inker", "narrator"
        )
        private val knownKeys = setOf(
            "identifier", "@type", "title", "published", "language", "subject", "author", "contributor", "publisher",
            "imprint", "description", "duration", "numberOfPages", "belongsTo"
        ) + otherRoles

        /**
         * A missing or unreadable title gives an empty title in this stub. Readium's
         * Metadata.fromJSON returns null in that case, and then Manifest.fromJSON returns null for
         * that manifest too.
         */
        fun fromJSON(json: JSONObject?, normalizeHref: (String) -> String = { it }): Metadata? {
            json ?: return null
            fun contributors(key: String) = Contributor.fromJSONArray(json.opt(key), normalizeHref)
            val belongsTo = json.optJSONObject("belongsTo")?.let { b ->
                b.keys().asSequence().associateWith { Contributor.fromJSONArray(b.opt(it), normalizeHref) }
            } ?: emptyMap()
            @Suppress("UNCHECKED_CAST")
            return Metadata(
                identifier = json.optNullableString("identifier"),
                type = json.optNullableString("@type"),
                title = LocalizedString.fromJSON(json.opt("title"))?.string ?: "",
                published = json.optNullableString("published")?.iso8601ToDate(),
                languages = json.optStringsFromArrayOrSingle("language"),
                subjects = Subject.fromJSONArray(json.opt("subject"), normalizeHref),
                authors = contributors("author"),
                contributors = contributors("contributor") +
                    otherRoles.flatMap { role -> contributors(role).map { it.copy(roles = it.roles + role) } },
                publishers = contributors("publisher"),
                imprints = contributors("imprint"),
                description = json.optNullableString("description"),
                duration = json.optNullableDouble("duration")?.takeIf { it > 0 },
                numberOfPages = json.optNullableInt("numberOfPages")?.takeIf { it > 0 },
                belongsTo = belongsTo,
                otherMetadata = json.toMap().filterKeys { it !in knownKeys }.filterValues { it != null } as Map<String, Any>
            )
        }
    }
}
