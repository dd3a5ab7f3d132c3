/*
 * Builds a catalog entry from a registry collection and maps it to the database beans used for
 * storage. from() reads the title and links from the collection and asks the caller whether the
 * catalog href is already stored. toCatalog() and toAuthentication() then produce a Catalog and an
 * optional Authentication. The Authentication needs the id the stored catalog was given.
 */
package com.lanredor.android.ui.catalogs

import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.data.database.bean.Catalog
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.PublicationCollection
import org.readium.r2.shared.util.mediatype.MediaType

data class RegistryCatalog(
    val title: String,
    val catalogLink: Link,
    val authenticationLink: Link?,
    val selfLink: Link?,
    val isAlreadyAdded: Boolean
) {
    companion object {
        suspend fun from(
            collection: PublicationCollection,
            isAlreadyAdded: suspend (String) -> Boolean
        ): RegistryCatalog? {
            // A missing title, or one that is not a String, drops the whole collection.
            val title = (collection.metadata["title"] as? String) ?: return null
            val catalogLink = collection.links.firstOrNull { it.rels.contains("http://opds-spec.org/catalog") }
                ?: return null
            // Only the first matching link is kept for each role; absent authentication or self
            // links stay null.
            return RegistryCatalog(
                title = title,
                catalogLink = catalogLink,
                authenticationLink = collection.links.firstOrNull { it.mediaType.matches(MediaType.OPDS_AUTHENTICATION) },
                selfLink = collection.links.firstOrNull { it.rels.contains("self") },
                isAlreadyAdded = isAlreadyAdded(catalogLink.href)
            )
        }
    }

    fun toCatalog(): Catalog =
        Catalog(
            name = title,
            href = catalogLink.href,
            type = catalogLink.type ?: "",
            source = selfLink?.href,
            permissions = Catalog.Permissions.DELETE
        )

    /**
     * Returns null when the collection had no OPDS authentication link. The type always starts
     * empty.
     */
    fun toAuthentication(catalogId: Int): Authentication? =
        authenticationLink?.let { authenticationLink ->
            Authentication(
                catalog_id = catalogId,
                identifier = authenticationLink.href,
                title = title,
                type = ""
            )
        }
}
