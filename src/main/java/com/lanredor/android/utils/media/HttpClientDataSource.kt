/*
 * Adapts a Readium HttpClient into an ExoPlayer DataSource. open() checks that the URI is http or
 * https, streams the request with a range starting at the DataSpec position, buffers the body and
 * stores it with a byte budget in currentStream. read() pulls from that stream while counting the
 * budget down, and close() closes it and clears the state. open() must come before read(), which
 * otherwise throws NoOpenedResourceException. The factory builds a new source on each call and
 * attaches an optional transfer listener.
 */
package com.lanredor.android.utils.media

import android.net.Uri
import android.webkit.URLUtil
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.BaseDataSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.TransferListener
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.runBlocking
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpRequest

class HttpClientDataSource(
    private val httpClient: HttpClient,
) : BaseDataSource(/* isNetwork = */ true) {

    sealed class HttpDataSourceException(
        message: String,
        cause: Throwable?,
    ) : IOException(message, cause) {
        class NetworkUrlException(
            message: String,
        ) : HttpDataSourceException(message, null)

        class NoOpenedResourceException(
            message: String,
        ) : HttpDataSourceException(message, null)

        class ReadException(
            uri: Uri,
            offset: Int,
            readLength: Int,
            cause: Throwable,
        ) : HttpDataSourceException("Failed to read ${readLength} bytes of URI $uri at offset $offset.", cause)
    }

    /**
     * Pairs the open body with its URI and the bytes still allowed, where bytesRemaining holds
     * C.LENGTH_UNSET when the size is unknown.
     */
    private data class OpenedStream(
        val inputStream: InputStream,
        val uri: Uri,
        var bytesRemaining: Long,
    )

    private var currentStream: OpenedStream? = null

    override fun close() {
        currentStream?.run {
            runBlocking { inputStream.close() }
        }
        // Cleared so that getUri() returns null and read() throws until the next open().
        currentStream = null
    }

    override fun getUri(): Uri? = currentStream?.uri

    override fun open(dataSpec: DataSpec): Long {
        if (!URLUtil.isNetworkUrl(dataSpec.uri.toString())) {
            throw HttpDataSourceException.NetworkUrlException("HttpClientDataSource can only retrieve network resources")
        }

        // Blocks the calling thread until the response arrives, and getOrThrow turns a failed
        // request into an exception thrown from open().
        val stream = runBlocking { httpClient.stream(HttpRequest(dataSpec.uri.toString()) {
            setRange(dataSpec.position..-1L)
        })}.getOrThrow()

        // Reuses the body when it is already buffered instead of wrapping it a second time.
        val bodyStream = stream.body.let { it as? BufferedInputStream ?: BufferedInputStream(it, DEFAULT_BUFFER_SIZE) }

        val resourceSize = if (dataSpec.length == C.LENGTH_UNSET.toLong()) {
            // Without Content-Length, the size is unknown and the body is read to its end.
            stream.response.contentLength ?: C.LENGTH_UNSET.toLong()
        } else {
            // An explicit DataSpec length wins over the server's Content-Length.
            dataSpec.length
        }

        currentStream = OpenedStream(
            inputStream = bodyStream,
            uri = dataSpec.uri,
            bytesRemaining = resourceSize,
        )

        return resourceSize
    }

    override fun read(target: ByteArray, offset: Int, length: Int): Int {
        val stream = currentStream ?: throw HttpDataSourceException.NoOpenedResourceException("No opened resource to read from. Did you call open()?")

        return try {
            when {
                // A zero-length request returns 0 without touching the stream or the byte budget.
                length <= 0 -> 0
                stream.bytesRemaining == 0L -> C.RESULT_END_OF_INPUT
                else -> {
                    // Never asks for more than remain, so total reads stay within what open()
                    // returned. An unknown size reads until the body ends.
                    val unknownSize = stream.bytesRemaining == C.LENGTH_UNSET.toLong()
                    // For example, a length of 8192 with 1000 bytes remaining reads at most 1000,
                    // so later calls return end of input.
                    val bytesToRead = if (unknownSize) length else length.coerceAtMost(stream.bytesRemaining.toInt())
                    when (val bytesRead = stream.inputStream.read(target, offset, bytesToRead)) {
                        -1 -> C.RESULT_END_OF_INPUT
                        else -> {
                            // Skipped for an unknown size so that the C.LENGTH_UNSET marker is
                            // never decremented into what looks like a real count.
                            if (!unknownSize) stream.bytesRemaining -= bytesRead
                            bytesRead
                        }
                    }
                }
            }
        } catch (e: HttpDataSourceException) {
            throw HttpDataSourceException.ReadException(stream.uri, offset, length, e)
        }
    }

    class HttpClientDataSourceFactory(
        private val client: HttpClient,
        private val transferListener: TransferListener? = null,
    ) : DataSource.Factory {
        override fun createDataSource(): DataSource {
            return HttpClientDataSource(client).also {
                // Each created source gets the same listener, if one was given.
                transferListener?.let(it::addTransferListener)
            }
        }
    }
}
