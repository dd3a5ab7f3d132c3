/*
 * Holds a nullable link, a publication and a progress value together in one mutable data class.
 */
package com.lanredor.android.bean

import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication

data class DownloadModel(
    var link: Link? = null,
    var publication: Publication? = null,
    var progress: Double? = null,
)
