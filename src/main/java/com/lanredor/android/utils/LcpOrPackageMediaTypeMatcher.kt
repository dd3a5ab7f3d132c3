/*
 * Accepts a media type when it is a packaged publication or matches the LCP license document type.
 */
package com.lanredor.android.utils

import com.lanredor.android.utils.http.isPackaged
import org.readium.r2.shared.util.mediatype.MediaType

internal object LcpOrPackageMediaTypeMatcher : (MediaType) -> Boolean {
    override fun invoke(mediaType: MediaType): Boolean =
        mediaType.isPackaged || mediaType.matches(MediaType.LCP_LICENSE_DOCUMENT)
}
