package com.lanredor.android.widgets

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.readium.r2.shared.opds.Facet
import org.readium.r2.shared.publication.Link

/**
 * A Parcelable copy of an OPDS facet's title and links, built directly or from a Facet.
 */
@Parcelize
internal data class FacetData(val title: String, val links: List<Link>) : Parcelable {
    constructor(facet: Facet) : this(facet.metadata.title, facet.links)
}
