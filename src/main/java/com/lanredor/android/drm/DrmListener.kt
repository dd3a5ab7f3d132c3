package com.lanredor.android.drm

/**
 * The networkAvailable flag travels with the URI, so the receiver can choose how to open it.
 */
interface DrmListener {

    /**
     * get a valid license uri
     *
     * @param uriString valid license uri
     */
    fun onLicenseUri(uriString: String, networkAvailable: Boolean)

}
