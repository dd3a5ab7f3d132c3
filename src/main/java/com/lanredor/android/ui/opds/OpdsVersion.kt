/*
 * Maps a version number or a media type to one of the two OPDS versions, and throws
 * IllegalArgumentException for any input it does not recognize.
 */
package com.lanredor.android.ui.opds

import org.readium.r2.shared.util.mediatype.MediaType

enum class OpdsVersion(val type: Int) {
    V1(1),
    V2(2);

    companion object Factory {
        fun fromNumber(type: Int): OpdsVersion =
            when (type) {
                1 -> OpdsVersion.V1
                2 -> OpdsVersion.V2
                else -> throw IllegalArgumentException("Unknown OPDS version type: $type")
            }

        fun fromMediaType(mediaType: MediaType): OpdsVersion =
            when {
                mediaType.matchesAny(MediaType.OPDS1, MediaType.OPDS1_ENTRY) -> OpdsVersion.V1
                mediaType.matchesAny(MediaType.OPDS2, MediaType.OPDS2_PUBLICATION, MediaType.OPDS_AUTHENTICATION) -> OpdsVersion.V2
                // Checked last, so plain JSON counts as version 2 only after the OPDS 1 and the
                // specific OPDS 2 types fail to match.
                mediaType.matches(MediaType.Companion.JSON) -> OpdsVersion.V2
                else -> throw IllegalArgumentException("Not an OPDS media type: $mediaType")
            }
    }
}
