/*
 * Reads the manifest's "catalogs" subcollection, giving an empty list when it is absent.
 */
package com.lanredor.android.utils.http

import org.readium.r2.shared.publication.Manifest
import org.readium.r2.shared.publication.PublicationCollection

val Manifest.catalogs: List<PublicationCollection>
    get() = subcollections["catalogs"] ?: emptyList()
