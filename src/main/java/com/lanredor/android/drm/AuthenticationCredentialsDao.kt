package com.lanredor.android.drm

import org.readium.r2.shared.drm.DRM

/**
 * validateFile declares InterruptedException, so it may wait and can be interrupted. fulfill may
 * return null, so callers need a no-result path.
 */
interface AuthenticationCredentialsDao {

    /**
     * drm brand
     */
    fun brand(): DRM.Brand

    /**
     * check whether a file can be opened with it
     *
     * @param file the file to check
     *
     */
    @Throws(InterruptedException::class)
    fun validateFile(file: String): Boolean

    /**
     * fulfill a publication and return the associated publication info
     *
     * @param byteArray publication file bytes
     * @param hashedPassphrase hashed passphrase of publication, if any
     *
     */
    suspend fun fulfill(byteArray: ByteArray, hashedPassphrase: String?): DRMFulfilledPublication?

}
