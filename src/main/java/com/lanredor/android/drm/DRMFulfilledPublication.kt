package com.lanredor.android.drm

import org.joda.time.DateTime

/**
 * licenseEnd is nullable, so readers must handle a license with no end time.
 */
data class DRMFulfilledPublication(
    /**
     * url to access publication
     */
    val localURL: String,
    /**
     * Filename suggested, when one wants to store the downloaded file.
     */
    val suggestedFilename: String,
    /**
     * end time of the license
     */
    val licenseEnd: DateTime?
)
