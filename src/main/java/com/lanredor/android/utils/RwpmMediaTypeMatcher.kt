/*
 * Accepts a media type exactly when its isRwpm property is true.
 */
package com.lanredor.android.utils

import org.readium.r2.shared.util.mediatype.MediaType

internal object RwpmMediaTypeMatcher : (MediaType) -> Boolean {
    override fun invoke(mediaType: MediaType): Boolean =
        mediaType.isRwpm
}
