// Stand-in for Readium's org.readium.r2.shared.publication.opds extensions (not served by any registry
// here): OPDS data read from link properties (OPDS 2 JSON keys) and the publication's "images".
package org.readium.r2.shared.publication.opds

import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.opds.Acquisition
import org.readium.r2.shared.opds.Availability
import org.readium.r2.shared.opds.Copies
import org.readium.r2.shared.opds.Holds
import org.readium.r2.shared.opds.Price
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Properties
import org.readium.r2.shared.publication.Publication

private fun Properties.jsonObject(key: String): JSONObject? = (this[key] as? Map<*, *>)?.let { JSONObject(it) }

val Properties.numberOfItems: Int? get() = (this["numberOfItems"] as? Number)?.toInt()?.takeIf { it >= 0 }

val Properties.price: Price? get() = Price.fromJSON(jsonObject("price"))

val Properties.indirectAcquisitions: List<Acquisition>
    get() = when (val value = this["indirectAcquisition"]) {
        is List<*> -> Acquisition.fromJSONArray(JSONArray(value))
        is Map<*, *> -> listOfNotNull(Acquisition.fromJSON(JSONObject(value)))
        else -> emptyList()
    }

val Properties.holds: Holds? get() = Holds.fromJSON(jsonObject("holds"))

val Properties.copies: Copies? get() = Copies.fromJSON(jsonObject("copies"))

val Properties.availability: Availability? get() = Availability.fromJSON(jsonObject("availability"))

val Publication.images: List<Link> get() = subcollections["images"]?.firstOrNull()?.links ?: emptyList()
