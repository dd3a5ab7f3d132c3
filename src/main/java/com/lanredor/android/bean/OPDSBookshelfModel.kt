/*
 * Holds one OPDS bookshelf section (its title, follow-up and retry URLs, and the parsed feed) and
 * derives an id and a flat publication list from them.
 */
package com.lanredor.android.bean

import java.io.Serializable
import java.util.UUID
import org.readium.r2.shared.opds.ParseData
import org.readium.r2.shared.publication.Publication

data class OPDSBookshelfModel(
    val title: String,
    val moreUrl: String,
    val parseData: ParseData? = null,
    val reTryUrl: String
) : Serializable {
    /**
     * Uses reTryUrl first, then moreUrl, skipping empty strings; if both are empty, every read
     * makes a new random UUID, so the id is then not stable.
     */
    val id: String
        get() {
            val retryUrl = reTryUrl.takeIf { it.isNotEmpty() }
            val moreUrl = moreUrl.takeIf { it.isNotEmpty() }
            return retryUrl ?: moreUrl ?: UUID.randomUUID().toString()
        }

    val publications: List<Publication>
        get() {
            val publications = parseData?.feed?.publications
            // A missing feed or an empty top-level list falls through to the groups.
            if (!publications.isNullOrEmpty()) {
                return publications
            } else {
                // No top-level publications: gather those of every group
                val groups = parseData?.feed?.groups
                if (groups != null) {
                    var list = mutableListOf<Publication>()
                    groups.forEach {
                        // A group with null publications adds nothing.
                        list.addAll(it.publications ?: listOf())
                    }
                    return list
                } else {
                    return emptyList()
                }
            }
        }
}
