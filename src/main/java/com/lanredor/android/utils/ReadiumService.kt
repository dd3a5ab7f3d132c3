/*
 * Wraps the Readium LCP service and streamer behind one process-wide instance. Acquisition turns
 * LCPL content into a downloaded file plus its license end date. Opening goes through the
 * streamer, whose LCP content protection calls back into retrievePassphrase on this same object.
 * That method shows a passphrase dialog over the current activity and suspends until the dialog's
 * callback answers. After a book opens, its expiration date is written to the publications table.
 */
package com.lanredor.android.utils

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.lanredor.android.R
import com.lanredor.android.app.DeApplication
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.drm.DRMFulfilledPublication
import com.lanredor.android.drm.LCPPassphrase
import com.lanredor.android.ui.authentication.PassphraseDialog
import com.lanredor.android.utils.extensions.readium.createHttpClient
import com.lanredor.android.utils.http.expirationDate
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.File
import org.joda.time.DateTime
import org.readium.r2.lcp.LcpAuthenticating
import org.readium.r2.lcp.LcpException
import org.readium.r2.lcp.LcpLicense
import org.readium.r2.lcp.LcpService
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.publication.services.getProtectionError
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.streamer.Streamer

internal class ReadiumService private constructor(
    private val context: Context,
) : LcpAuthenticating {

    companion object {

        private var instance: ReadiumService? = null

        /**
         * Double-checked creation: only the context passed on the first call is kept, and contexts
         * passed on later calls are ignored.
         */
        internal fun getInstance(context: Context): ReadiumService {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = ReadiumService(context)
                    }
                }
            }

            return instance!!
        }

    }

    /**
     * lcpService can be null; the streamer then gets no LCP protection, because listOfNotNull
     * drops it, and the LCP methods below return null.
     */
    private val lcpService = LcpService(context)
    /**
     * Handing this object to the content protection as its authenticator makes passphrase prompts
     * raised during open arrive in retrievePassphrase.
     */
    private val streamer = Streamer(
        context = context,
        contentProtections = listOfNotNull(lcpService?.contentProtection(this)),
        httpClient = HttpClient.createHttpClient(context)
    )

    /**
     * Acquires an encrypted publication from the provided LCPL.
     *
     * @param lcpl the content of a LCPL file.
     */
    internal suspend fun acquirePublicationFromLcpl(lcpl: ByteArray, hashedPassphrase: String?): DRMFulfilledPublication? {
        // With no LCP service available, there is nothing to acquire, so the result is null.
        val service = lcpService ?: return null

        // A supplied hashed passphrase goes through LCPPassphrase, which is also handed
        // this service. Without one, this service asks the user.
        val authenticating = hashedPassphrase
            ?.let { LCPPassphrase(hashedPassphrase, this) }
            ?: this

        // An acquisition failure is thrown by getOrThrow rather than returned. The license is then
        // read with interaction allowed, and a failure there is thrown as well.
        return service.acquirePublication(lcpl)
            .getOrThrow()
            .let { acquisition ->
                val license = service
                    .retrieveLicense( // get the Rights Object.
                        acquisition.localFile,
                        authenticating,
                        true
                    )
                    ?.getOrThrow()
                // A null license gives a null result. licenseEnd stays null when the rights carry
                // no end date.
                license?.let {
                    DRMFulfilledPublication(
                        localURL = acquisition.localFile.path,
                        suggestedFilename = acquisition.suggestedFilename,
                        licenseEnd = it.license.rights.end?.let { date -> DateTime(date) }
                    )
                }
            }
    }

    /**
     * Opens the asset of [book] and, on success, stores the date of its license.
     *
     * @param allowUserInteraction Used by content protection to retrieve any required credentials (e.g. password).
     */
    suspend fun open(
        book: MPublication,
        allowUserInteraction: Boolean,
    ): Try<Publication, Publication.OpeningException> {
        val assetFile = book.asset
        // also returns the original result unchanged; the date is stored only on success.
        return open(assetFile, allowUserInteraction).also { result ->
            result.onSuccess { publication: Publication ->
                storeLicenseDate(book, publication)
            }
        }
    }

    /**
     * Opens the publication of the given [asset].
     *
     * @param asset the potentially encrypted asset.
     * @param allowUserInteraction Used by content protection to retrieve any required credentials (e.g. password).
     */
    suspend fun open(
        asset: FileAsset,
        allowUserInteraction: Boolean,
    ): Try<Publication, Publication.OpeningException> {
        val crashlytics = FirebaseCrashlytics.getInstance()
        // Crashlytics breadcrumbs before and after opening record the file, media type and
        // outcome, so they show up with any later crash report.
        crashlytics.log("Streamer.open(file: File(${asset.file.path}, ${asset.mediaType()}, allowUserInteraction: $allowUserInteraction)")
        return streamer.open(asset, allowUserInteraction = allowUserInteraction)
            .onSuccess {
                crashlytics.log(
                    "Streamer.open success: title: ${it.metadata.title}, " +
                            "self link: ${it.linkWithRel("self")?.href}")
            }
            .onFailure { crashlytics.log("Streamer.open failure: $it") }
    }

    suspend fun retrieveLcpLicense(
        file: File,
        allowUserInteraction: Boolean
    ): Try<LcpLicense, LcpException>? {
        val service = lcpService ?: return null
        // Authenticates with this object, so a missing passphrase can bring up the dialog when
        // allowUserInteraction is true.
        return service.retrieveLicense(file, this, allowUserInteraction)
    }

    private suspend fun storeLicenseDate(entity: MPublication, publication: Publication) {
        // The publication's own expiration date comes first. If it is null, the date falls back to
        // the protection error: an Expired status gives its end date, while NotStarted leaves
        // nothing to store.
        val expirationDate = publication.expirationDate()
            ?: LicenseStatusDateMapper(publication.getProtectionError())
        // When neither source yields a date, no update runs and the stored value stays as it was.
        expirationDate?.let {
            CantookDatabase.getDatabase(context).publicationDao()
                .updateExpires(entity.id, it)
        }
    }

    /**
     * LCP calls this whenever a license needs a passphrase, both when one is missing and when the
     * previous one was wrong.
     */
    override suspend fun retrievePassphrase(
        license: LcpAuthenticating.AuthenticatedLicense,
        reason: LcpAuthenticating.AuthenticationReason,
        allowUserInteraction: Boolean,
        sender: Any?,
    ): String? =
        if (!allowUserInteraction)
            /**
             * Returns null at once, without showing any UI.
             */
            null
        else
            suspendCancellableCoroutine { cont ->
                DeApplication.instance.currentActivity?.let { activity: FragmentActivity ->
                    val provider = license.hint
                    val providerUri = license.hintLink?.href

                    // A first prompt carries no message, and a retry after a wrong passphrase
                    // shows the invalid-passphrase text.
                    val message = when (reason) {
                        LcpAuthenticating.AuthenticationReason.PassphraseNotFound -> null
                        LcpAuthenticating.AuthenticationReason.InvalidPassphrase -> context.getString(R.string.lcp_invalid_passphrase_message)
                    }

                    // The callback resumes cont with the user's input or null, which ends this
                    // suspension and becomes the return value.
                    val dialog = PassphraseDialog(
                        provider,
                        providerUri,
                        message,
                        PassphraseCallback(cont, this, license, reason)
                    )
                    // The tag names the dialog fragment inside the current activity's fragment
                    // manager.
                    dialog.show(activity.supportFragmentManager, "LcpAuthenticationDialogFragment")
                }
            }
}
