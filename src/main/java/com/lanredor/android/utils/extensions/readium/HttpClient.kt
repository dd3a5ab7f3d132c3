/*
 * Extends Readium's HttpClient with a streaming file download and a factory for the app's
 * configured client. The DownloadInfo overload wraps the general download and reports start,
 * progress, completion and failure to the info's listener. The general download copies the
 * response body into a file on the IO dispatcher and reports progress on the main thread. When the
 * server reports a generic binary type, it tries to find a better media type by examining the
 * written file. createHttpClient builds a DefaultHttpClient with buildUserAgent's string, an
 * Accept-Language header and, optionally, the OPDS authentication callback.
 */
package com.lanredor.android.utils.extensions.readium

import android.content.Context
import android.webkit.WebSettings
import com.lanredor.android.bean.DownloadInfo
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.opds.auth.AuthenticationCredentialsDao
import com.lanredor.android.ui.opds.auth.AuthenticationHttpClientCallback
import com.lanredor.android.utils.FileStorage
import com.lanredor.android.utils.SecureTokenStore
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.http.HttpRequest
import org.readium.r2.shared.util.mediatype.MediaType
import com.lanredor.android.utils.http.DownloadedResource

suspend fun HttpClient.download(
    context: Context,
    info: DownloadInfo,
): Try<Unit, HttpException> {
    // Start is signalled before the request is sent, and every listener call is skipped when
    // progressListener is null.
    info.progressListener?.onDownloadStarted(info)
    // The map drops the DownloadedResource, so callers only learn success or failure, and the
    // bytes are written to info.filePath.
    val result = download(
        context,
        HttpRequest(info.downloadUrl),
        File(info.filePath),
    ) { progress ->
        info.progressListener?.onDownloadProgress(info, progress)
    }.map { Unit }

    // Success and failure are mutually exclusive, so exactly one final callback fires per call.
    if (result.isSuccess) info.progressListener?.onDownloadCompleted(info)
    if (result.isFailure) info.progressListener?.onDownloadFailed(info, result.exceptionOrNull() as HttpException )
    return result
}
suspend fun HttpClient.download(
    context: Context,
    request: HttpRequest,
    destination: File? = null,
    onProgress: (progress: Double) -> Unit = {},
): Try<DownloadedResource, HttpException> {
    return try {
    stream(request).flatMap { streamResponse ->
            withContext(Dispatchers.IO) {
                // Without a destination, the body goes to a temp file from FileStorage, and the
                // returned DownloadedResource carries that file.
                val dst = (destination ?: FileStorage(context).createTempFile())
                // An unknown, zero or negative content length leaves totalBytes null, so no
                // progress is reported at all.
                val totalBytes = streamResponse.response.contentLength
                    ?.toDouble()?.takeIf { it > 0 }

                var readBytes = 0
                var previousProgress = 0.0

                streamResponse.body.use { input ->
                    dst.outputStream().use { output ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        do {
                            val read = input.read(buffer)
                            if (read == -1) break
                            // Checked after each chunk is read, so a cancelled coroutine stops the
                            // copy between chunks.
                            ensureActive()
                            readBytes += read

                            output.write(buffer, 0, read)

                            if (totalBytes != null) {
                                // Example: 1536 of 4096 bytes gives 0.375, which rounds to 0.38.
                                var progress = (readBytes / totalBytes)
                                    .coerceIn(0.0, 1.0)
                                    .roundDecimals(2)
                                // Only strictly increasing rounded values are sent, so 0.0 is
                                // never reported and there are at most 100 callbacks.
                                if (previousProgress < progress) {
                                    previousProgress = progress
                                    // onProgress runs on the main thread, so it may touch UI, and
                                    // the copy waits for each switch.
                                    withContext(Dispatchers.Main) {
                                        onProgress(progress)
                                    }
                                }
                            }
                        } while (true)
                    }
                }

                var response = streamResponse.response
                // Only a generic binary type is replaced, and the server's type is kept if the
                // file gives no match.
                if (response.mediaType.matches(MediaType.BINARY)) {
                    val updatedMediaType = MediaType.ofFile(dst)
                    response = response.copy(
                        mediaType = updatedMediaType ?: response.mediaType,
                    )
                }
                Try.success(DownloadedResource(response, dst))
            }
        }
    } catch (e: Exception) {
        // Exceptions thrown while streaming or writing become a failed Try, and failures from
        // stream itself pass through flatMap unchanged.
        Try.failure(HttpException.wrap(e))
    }
}

// Rounds to the given number of decimal places.
private fun Double.roundDecimals(decimals: Int): Double {
    var multiplier = 1.0
    repeat(decimals) { multiplier *= 10 }
    // With decimals 2, 0.375 × 100 = 37.5, and rint rounds half to even, giving 38.0, then 0.38.
    return Math.rint(this * multiplier) / multiplier
}

fun HttpClient.Companion.createHttpClient(
    context: Context,
    allowUserInteraction: Boolean = true,
    opdsAuthentication: Boolean = true,
    catalogId: Int? = null,
): DefaultHttpClient {
    // A French device sends "fr, en; q=0.5", which prefers the device language with an English
    // fallback, while an English device sends just "en".
    val deviceLanguage = Locale.getDefault().language.let {
        if (it != "en") "$it, en; q=0.5" else it
    }

    // allowUserInteraction and catalogId only take effect through the callback, so they are
    // ignored when opdsAuthentication is false.
    return DefaultHttpClient(
        userAgent = buildUserAgent(context),
        additionalHeaders = mapOf("Accept-Language" to deviceLanguage),
        callback = if (opdsAuthentication) AuthenticationHttpClientCallback(
            context = context,
            allowUserInteraction = allowUserInteraction,
            authenticationDao = CantookDatabase.getDatabase(context).authenticationDao(),
            authenticationCredentialsDao = AuthenticationCredentialsDao(SecureTokenStore.getInstance(context)),
            catalogId = catalogId
        ) else null
    )
}

fun HttpClient.Companion.buildUserAgent(context: Context): String {
    // The result is the package name, a fixed "/50", then WebView's default user agent.
    return "${context.packageName}/50 ${
        WebSettings.getDefaultUserAgent(
            context
        )
    }"
}
