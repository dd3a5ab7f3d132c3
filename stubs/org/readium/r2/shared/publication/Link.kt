// Stand-in for Readium's org.readium.r2.shared.publication.Link, Properties and link-list helpers (not served
// by any registry here): a publication/feed link, read from and written to RWPM / OPDS 2 JSON.
package org.readium.r2.shared.publication

import android.os.Parcelable
import java.io.Serializable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue
import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.JSONable
import org.readium.r2.shared.extensions.optNullableDouble
import org.readium.r2.shared.extensions.optNullableInt
import org.readium.r2.shared.extensions.optNullableString
import org.readium.r2.shared.extensions.optStringsFromArrayOrSingle
import org.readium.r2.shared.extensions.toMap
import org.readium.r2.shared.util.logging.WarningLogger
import org.readium.r2.shared.util.logging.log
import org.readium.r2.shared.util.mediatype.MediaType

/**
 * Unlike Readium's Link, this has no bitrate, languages, alternates or children, so fromJSON drops
 * those JSON members and toJSON never writes them.
 */
@Parcelize
data class Link(
    val href: String,
    val type: String? = null,
    val templated: Boolean = false,
    val title: String? = null,
    val rels: Set<String> = emptySet(),
    val properties: Properties = Properties(),
    val height: Int? = null,
    val width: Int? = null,
    val duration: Double? = null
) : JSONable, Parcelable, Serializable {

    /** Parsed from [type], BINARY when unknown. */
    val mediaType: MediaType get() = type?.let { MediaType.parse(it) } ?: MediaType.BINARY

    override fun toJSON(): JSONObject = JSONObject().apply {
        put("href", href)
        putOpt("type", type)
        if (templated) put("templated", true)
        putOpt("title", title)
        if (rels.isNotEmpty()) put("rel", JSONArray(rels.toList()))
        if (properties.otherProperties.isNotEmpty()) put("properties", properties.toJSON())
        putOpt("height", height)
        putOpt("width", width)
        putOpt("duration", duration)
    }

    companion object {
        /** Null without an href. [normalizeHref] resolves the href, e.g. against the feed URL. */
        fun fromJSON(
            json: JSONObject?,
            normalizeHref: (String) -> String = { it },
            warnings: WarningLogger? = null
        ): Link? {
            val href = json?.optNullableString("href") ?: run {
                warnings?.log(Link::class.java, "[href] is required", json)
                return null
            }
            return Link(
                href = normalizeHref(href),
                type = json.optNullableString("type"),
                templated = json.optBoolean("templated", false),
                title = json.optNullableString("title"),
                rels = json.optStringsFromArrayOrSingle("rel").toSet(),
                properties = Properties.fromJSON(json.optJSONObject("properties")),
                height = json.optNullableInt("height")?.takeIf { it > 0 },
                width = json.optNullableInt("width")?.takeIf { it > 0 },
                duration = json.optNullableDouble("duration")?.takeIf { it > 0 }
            )
        }

        fun fromJSONArray(
            json: JSONArray?,
            normalizeHref: (String) -> String = { it },
            warnings: WarningLogger? = null
        ): List<Link> =
            (0 until (json?.length() ?: 0)).mapNotNull { fromJSON(json!!.optJSONObject(it), normalizeHref, warnings) }
    }
}

/** Free-form link properties, kept as JSON-like maps, lists and values (e.g. the OPDS ones). */
@Parcelize
data class Properties(val otherProperties: @RawValue Map<String, Any?> = emptyMap()) : JSONable, Parcelable, Serializable {

    operator fun get(key: String): Any? = otherProperties[key]

    override fun toJSON(): JSONObject = JSONObject(otherProperties)

    companion object {
        fun fromJSON(json: JSONObject?): Properties = Properties(json?.toMap() ?: emptyMap())
    }
}

fun List<Link>.firstWithRel(rel: String): Link? = firstOrNull { it.rels.contains(rel) }

fun List<Link>.filterByRel(rel: String): List<Link> = filter { it.rels.contains(rel) }

fun List<Link>.firstWithMediaType(mediaType: MediaType): Link? = firstOrNull { it.mediaType.matches(mediaType) }

/** Null when no link has [href]. */
fun List<Link>.indexOfFirstWithHref(href: String): Int? = indexOfFirst { it.href == href }.takeIf { it >= 0 }

/**
 * The href is kept whole, fragment included, and fragments stays empty. Readium splits it, so
 * "ch1.html#s2" gives href "ch1.html" with fragment "s2" there but stays "ch1.html#s2" here.
 */
fun Link.toLocator(): Locator = Locator(href = href, type = type ?: "", title = title)
