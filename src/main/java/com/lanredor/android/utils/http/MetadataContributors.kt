package com.lanredor.android.utils.http

import com.lanredor.android.bean.opds.R2AudiobookRights
import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.JSONable
import org.readium.r2.shared.publication.Contributor
import org.readium.r2.shared.publication.Metadata

/**
 * actors contributing to the publication.
 */
val Metadata.actors: List<Contributor>
    get() = Contributor.fromJSONArray(otherMetadata["schema:actor"].toJsonValue())

/**
 * Audio book rights.
 */
val Metadata.audiobookRights: R2AudiobookRights?
    get() = R2AudiobookRights.fromJSON(
        this["http://www.feedbooks.com/audiobooks/rights"] as? Map<String, Any>
    )

/**
 * The country(ies) of origin.
 */
val Metadata.countries: List<String>
    get() = when (val countries = otherMetadata["schema:countryOfOrigin"]) {
        is List<*> -> countries.filterIsInstance<String>()
        is String -> listOf(countries)
        else -> emptyList()
    }

/**
 * Directors of the movie.
 */
val Metadata.directors: List<Contributor>
    get() = Contributor.fromJSONArray(otherMetadata["schema:director"].toJsonValue())

/**
 * Main contributors of the publication, director normally or else author.
 */
val Metadata.mainContributors: List<Contributor>
    get() = directors.takeIf { it.isNotEmpty() }
        ?: authors

/**
 * Production companies of the movie.
 */
val Metadata.productionCompanies: List<Contributor>
    get() = Contributor.fromJSONArray(otherMetadata["schema:productionCompany"].toJsonValue())

/**
 * Schema.org type for this publication.
 */
val Metadata.schemaOrgType: MediaCategory?
    get() = MediaCategory.fromSchemaType(this.type)

/**
 * Converts nested values to JSON types, empty objects, maps and lists becoming null.
 */
fun Any?.toJsonValue(): Any? = when (val value = this) {
    is JSONable -> value.toJSON().takeIf { it.length() > 0 }
    is Map<*, *> -> if (value.isEmpty()) null else JSONObject(value.mapValues { it.value.toJsonValue() })
    is List<*> -> if (value.isEmpty()) null else JSONArray(value.mapNotNull { it.toJsonValue() })
    else -> value
}
