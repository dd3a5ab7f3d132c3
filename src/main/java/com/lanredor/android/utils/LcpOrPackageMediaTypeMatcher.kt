package com.lanredor.android.utils

import com.lanredor.android.utils.http.MediaTypeHelper
import org.readium.r2.shared.util.mediatype.MediaType

/**
 * Accepts packaged publications or LCP license documents as package alternates.
 */
internal object LcpOrPackageMediaTypeMatcher : (MediaType) -> Boolean {
    override fun invoke(mediaType: MediaType): Boolean =
        MediaTypeHelper.isPackaged(mediaType) || mediaType.matches(MediaType.LCP_LICENSE_DOCUMENT)
}
