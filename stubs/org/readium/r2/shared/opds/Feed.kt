// Stand-in for Readium's org.readium.r2.shared.opds feed model (not served by any registry here): what
// the OPDS 1/2 parsers produce, a feed (with groups and facets) or a single publication.
package org.readium.r2.shared.opds

import java.util.Date
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication

class ParseData(val feed: Feed?, val publication: Publication?, val type: Int)

data class OpdsMetadata(
    val title: String,
    val numberOfItems: Int? = null,
    val itemsPerPage: Int? = null,
    val currentPage: Int? = null,
    val modified: Date? = null
)

class Feed(
    val title: String,
    var metadata: OpdsMetadata = OpdsMetadata(title),
    val links: MutableList<Link> = mutableListOf(),
    val facets: MutableList<Facet> = mutableListOf(),
    val groups: MutableList<Group> = mutableListOf(),
    val publications: MutableList<Publication> = mutableListOf(),
    val navigation: MutableList<Link> = mutableListOf()
)

class Group(
    val metadata: OpdsMetadata,
    val links: MutableList<Link> = mutableListOf(),
    val publications: MutableList<Publication> = mutableListOf(),
    val navigation: MutableList<Link> = mutableListOf()
) {
    constructor(title: String) : this(OpdsMetadata(title))
}

class Facet(val metadata: OpdsMetadata, val links: MutableList<Link> = mutableListOf()) {
    constructor(title: String) : this(OpdsMetadata(title))
}
