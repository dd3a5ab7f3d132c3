// Stand-in for Readium's org.readium.r2.shared.publication Contributor, Subject, LocalizedString (not served
// by any registry here): metadata entries parsed from a JSON string, object or array of them.
package org.readium.r2.shared.publication

import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.JSONable
import org.readium.r2.shared.extensions.optNullableDouble
import org.readium.r2.shared.extensions.optNullableString
import org.readium.r2.shared.extensions.optStringsFromArrayOrSingle
import org.readium.r2.shared.toJSON

/**
 * string prefers "en", then the untagged translation, then the first one. Readium's
 * LocalizedString tries the device locale and the untagged translation before "en".
 */
data class LocalizedString(val translations: Map<String?, String> = emptyMap()) {

    /** The English or first translation. */
    val string: String get() = translations["en"] ?: translations[null] ?: translations.values.firstOrNull().orEmpty()

    override fun toString(): String = string

    companion object {
        /** From a plain string or a language -> string object. */
        fun fromJSON(json: Any?): LocalizedString? = when (json) {
            is String -> LocalizedString(mapOf(null to json))
            is JSONObject -> LocalizedString(json.keys().asSequence().mapNotNull { k -> (json.opt(k) as? String)?.let { k to it } }.toMap())
                .takeIf { it.translations.isNotEmpty() }
            else -> null
        }
    }
}

/**
 * Only the plain string of a localized name is kept, unlike Readium's Contributor, which holds the
 * whole LocalizedString. For example, {"fr": "Hugo", "en": "Hugo V."} keeps just "Hugo V.".
 */
data class Contributor(
    val name: String,
    val identifier: String? = null,
    val sortAs: String? = null,
    val roles: Set<String> = emptySet(),
    val position: Double? = null,
    val links: List<Link> = emptyList()
) : JSONable {

    override fun toJSON(): JSONObject = JSONObject().apply {
        put("name", name)
        putOpt("identifier", identifier)
        putOpt("sortAs", sortAs)
        if (roles.isNotEmpty()) put("role", JSONArray(roles.toList()))
        putOpt("position", position)
        if (links.isNotEmpty()) put("links", links.toJSON())
    }

    companion object {
        fun fromJSON(json: Any?, normalizeHref: (String) -> String = { it }): Contributor? = when (json) {
            is String -> Contributor(json)
            is JSONObject -> LocalizedString.fromJSON(json.opt("name"))?.let { name ->
                Contributor(
                    name = name.string,
                    identifier = json.optNullableString("identifier"),
                    sortAs = json.optNullableString("sortAs"),
                    roles = json.optStringsFromArrayOrSingle("role").toSet(),
                    position = json.optNullableDouble("position"),
                    links = Link.fromJSONArray(json.optJSONArray("links"), normalizeHref)
                )
            }
            else -> null
        }

        /** From an array, a single object or a string; empty for anything else. */
        fun fromJSONArray(json: Any?, normalizeHref: (String) -> String = { it }): List<Contributor> =
            json.asJSONList().mapNotNull { fromJSON(it, normalizeHref) }
    }
}

/**
 * Like Contributor, this keeps only the plain string of the name, where Readium's Subject holds
 * the LocalizedString.
 */
data class Subject(
    val name: String,
    val scheme: String? = null,
    val code: String? = null,
    val links: List<Link> = emptyList()
) : JSONable {

    override fun toJSON(): JSONObject = JSONObject().apply {
        put("name", name)
        putOpt("scheme", scheme)
        putOpt("code", code)
        if (links.isNotEmpty()) put("links", links.toJSON())
    }

    companion object {
        fun fromJSON(json: Any?, normalizeHref: (String) -> String = { it }): Subject? = when (json) {
            is String -> Subject(json)
            is JSONObject -> LocalizedString.fromJSON(json.opt("name"))?.let { name ->
                Subject(
                    name = name.string,
                    scheme = json.optNullableString("scheme"),
                    code = json.optNullableString("code"),
                    links = Link.fromJSONArray(json.optJSONArray("links"), normalizeHref)
                )
            }
            else -> null
        }

        fun fromJSONArray(json: Any?, normalizeHref: (String) -> String = { it }): List<Subject> =
            json.asJSONList().mapNotNull { fromJSON(it, normalizeHref) }
    }
}

internal fun Any?.asJSONList(): List<Any?> = when (this) {
    is JSONArray -> (0 until length()).map { opt(it) }
    null, JSONObject.NULL -> emptyList()
    else -> listOf(this)
}
