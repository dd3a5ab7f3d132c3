/*
 * Builds the branding configuration from the bundled config.json asset: get reads and parses the
 * text, then fromJSON passes each top-level object to its section parser and the links array to
 * Readium's Link parser.
 */
package com.lanredor.android.bean.config

import android.content.Context
import org.json.JSONObject
import org.readium.r2.shared.publication.Link

data class BrandingConfig(
    val metadata: Metadata,
    val theme: Theme,
    val data: Data,
    val features: Features,
    val onboarding: Onboarding,
    val links: List<Link> = emptyList()
) {

    companion object {

        /**
         * A key that is missing or not an object reaches its section parser as null.
         */
        fun fromJSON(json: JSONObject): BrandingConfig {
            return BrandingConfig(
                metadata = Metadata.fromJSON(json.optJSONObject("metadata")),
                theme = Theme.fromJSON(json.optJSONObject("theme")),
                data = Data.fromJSON(json.optJSONObject("data")),
                features = Features.fromJSON(json.optJSONObject("features")),
                onboarding = Onboarding.fromJSON(json.optJSONObject("onboarding")),
                links = Link.fromJSONArray(json.optJSONArray("links"))
            )
        }

        fun get(context: Context): BrandingConfig {
            // use closes the reader after reading, and the asset is read again on every call.
            val json = context.assets.open("config.json").bufferedReader().use { it.readText() }
            return fromJSON(JSONObject(json))
        }
    }
}
