/*
 * Media type helpers for the OPDS profile type and for recognising packaged publication formats.
 */
package com.lanredor.android.utils.http

import org.readium.r2.shared.util.mediatype.MediaType

/**
 * The !! throws only if parse rejects this constant string.
 */
val MediaType.Companion.OPDSProfileMediaType: MediaType
    get() = MediaType.parse("application/opds-profile+json")!!

/**
 * True when this type matches any listed format, e.g. EPUB or CBZ.
 */
val MediaType.isPackaged: Boolean
    get() =
        matchesAny(
            MediaType.READIUM_AUDIOBOOK,
            MediaType.READIUM_WEBPUB,
            MediaType.DIVINA,
            MediaType.EPUB,
            MediaType.PDF,
            MediaType.LCP_PROTECTED_AUDIOBOOK,
            MediaType.LCP_PROTECTED_PDF,
            MediaType.CBZ,
            MediaType.ZAB,
            MediaType.LPF,
        )
