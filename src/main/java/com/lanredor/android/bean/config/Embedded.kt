/*
 * Parses the configuration's embedded authentications, catalogs and publications, each through its
 * own type's fromJSONArray.
 */
package com.lanredor.android.bean.config

import org.json.JSONArray
import org.json.JSONObject

data class Embedded(
    val authentications: List<Authentication>,
    val catalogs: List<Catalog>,
    val publications: List<Publication>
) {

    companion object {

        /**
         * An absent array is replaced by an empty JSONArray, so that list comes out empty instead
         * of failing.
         */
        fun fromJSON(json: JSONObject): Embedded =
            Embedded(
                authentications = Authentication.fromJSONArray(json.optJSONArray("authentications") ?: JSONArray()),
                catalogs = Catalog.fromJSONArray(json.optJSONArray("catalogs") ?: JSONArray()),
                publications = Publication.fromJSONArray(json.optJSONArray("publications") ?: JSONArray())
            )

    }

}
