// Stand-in for Readium's org.readium.r2.shared.opds Acquisition, Availability, Price, Copies, Holds (not
// served by any registry here): OPDS link properties, in their OPDS 2 JSON shape.
package org.readium.r2.shared.opds

import java.util.Date
import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.JSONable
import org.readium.r2.shared.extensions.iso8601ToDate
import org.readium.r2.shared.extensions.optNullableDouble
import org.readium.r2.shared.extensions.optNullableInt
import org.readium.r2.shared.extensions.optNullableString
import org.readium.r2.shared.extensions.toIso8601String
import org.readium.r2.shared.toJSON
import org.readium.r2.shared.util.mediatype.MediaType

/**
 * Unlike Readium's classes of the same names, these are not Parcelable.
 */
data class Acquisition(val type: String, val children: List<Acquisition> = emptyList()) : JSONable {

    val mediaType: MediaType get() = MediaType.parse(type) ?: MediaType.BINARY

    override fun toJSON(): JSONObject = JSONObject().apply {
        put("type", type)
        if (children.isNotEmpty()) put("child", children.toJSON())
    }

    companion object {
        /**
         * The fromJSON calls here take no warning logger, so invalid input gives null with nothing
         * logged. Readium's versions accept an optional logger that records why an item was
         * dropped.
         */
        fun fromJSON(json: JSONObject?): Acquisition? {
            val type = json?.optNullableString("type") ?: return null
            return Acquisition(type, fromJSONArray(json.optJSONArray("child")))
        }

        fun fromJSONArray(json: JSONArray?): List<Acquisition> =
            (0 until (json?.length() ?: 0)).mapNotNull { fromJSON(json!!.optJSONObject(it)) }
    }
}

data class Availability(val state: State, val since: Date? = null, val until: Date? = null) : JSONable {

    enum class State(val value: String) {
        AVAILABLE("available"), UNAVAILABLE("unavailable"), RESERVED("reserved"), READY("ready");

        companion object {
            fun from(value: String?): State? = values().firstOrNull { it.value == value }
        }
    }

    override fun toJSON(): JSONObject = JSONObject().apply {
        put("state", state.value)
        since?.let { put("since", it.toIso8601String()) }
        until?.let { put("until", it.toIso8601String()) }
    }

    companion object {
        fun fromJSON(json: JSONObject?): Availability? {
            val state = State.from(json?.optNullableString("state")) ?: return null
            return Availability(
                state,
                json?.optNullableString("since")?.iso8601ToDate(),
                json?.optNullableString("until")?.iso8601ToDate()
            )
        }
    }
}

data class Price(val currency: String, val value: Double) : JSONable {
    override fun toJSON(): JSONObject = JSONObject().put("currency", currency).put("value", value)

    companion object {
        fun fromJSON(json: JSONObject?): Price? {
            val currency = json?.optNullableString("currency") ?: return null
            val value = json.optNullableDouble("value")?.takeIf { it >= 0 } ?: return null
            return Price(currency, value)
        }
    }
}

data class Copies(val total: Int? = null, val available: Int? = null) : JSONable {
    override fun toJSON(): JSONObject = JSONObject().putOpt("total", total).putOpt("available", available)

    companion object {
        fun fromJSON(json: JSONObject?): Copies? = json?.let {
            Copies(it.optNullableInt("total")?.takeIf { n -> n >= 0 }, it.optNullableInt("available")?.takeIf { n -> n >= 0 })
        }
    }
}

data class Holds(val total: Int? = null, val position: Int? = null) : JSONable {
    override fun toJSON(): JSONObject = JSONObject().putOpt("total", total).putOpt("position", position)

    companion object {
        fun fromJSON(json: JSONObject?): Holds? = json?.let {
            Holds(it.optNullableInt("total")?.takeIf { n -> n >= 0 }, it.optNullableInt("position")?.takeIf { n -> n >= 0 })
        }
    }
}
