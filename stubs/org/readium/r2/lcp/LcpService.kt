// Stand-in for Readium's org.readium.r2.lcp LcpService and R2MakeLCPService (not served by any
// registry here): a licence service that ALWAYS refuses. Acquiring a publication, retrieving a
// licence and opening an LCP-protected file all fail with an LcpException (expired, not started, or
// unavailable); no passphrase is asked for and no key, passphrase or date lets anything through.
package org.readium.r2.lcp

import android.content.Context
import org.readium.r2.shared.UserException
import org.readium.r2.shared.publication.ContentProtection
import org.readium.r2.shared.util.Try
import java.io.File
import java.util.Date

interface LcpService {

    suspend fun acquirePublication(lcpl: ByteArray): Try<AcquiredPublication, LcpException>

    /** Null when [file] holds no LCP licence. */
    suspend fun retrieveLicense(
        file: File,
        authentication: LcpAuthenticating,
        allowUserInteraction: Boolean
    ): Try<LcpLicense, LcpException>?

    fun contentProtection(authentication: LcpAuthenticating): ContentProtection

    data class AcquiredPublication(val localFile: File, val suggestedFilename: String)

    companion object {
        operator fun invoke(context: Context): LcpService? = RefusingLcpService
    }
}

fun R2MakeLCPService(context: Context): LcpService = RefusingLcpService

private object RefusingLcpService : LcpService {

    override suspend fun acquirePublication(lcpl: ByteArray): Try<LcpService.AcquiredPublication, LcpException> =
        Try.failure(refusal(LicenseDocument.parse(lcpl)))

    override suspend fun retrieveLicense(
        file: File,
        authentication: LcpAuthenticating,
        allowUserInteraction: Boolean
    ): Try<LcpLicense, LcpException>? =
        LicenseDocument.read(file)?.let { Try.failure(refusal(it)) }

    override fun contentProtection(authentication: LcpAuthenticating): ContentProtection =
        object : ContentProtection {
            override suspend fun lockError(file: File): UserException? = LicenseDocument.read(file)?.let { refusal(it) }
        }

    private fun refusal(license: LicenseDocument?): LcpException {
        val now = Date()
        license?.rights?.end?.takeIf { it.before(now) }?.let { return LcpException.LicenseStatus.Expired(it) }
        license?.rights?.start?.takeIf { it.after(now) }?.let { return LcpException.LicenseStatus.NotStarted(it) }
        return LcpException.Unavailable()
    }
}
