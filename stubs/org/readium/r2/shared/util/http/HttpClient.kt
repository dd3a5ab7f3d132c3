// Stand-in for Readium's org.readium.r2.shared.util.http.HttpClient (not served by any registry here):
// an HTTP client returning the response as a stream or as bytes, and decoding helpers.
package org.readium.r2.shared.util.http

import java.io.InputStream
import java.nio.charset.Charset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.readium.r2.shared.util.Try

interface HttpClient {

    /** The caller closes the body. */
    suspend fun stream(request: HttpRequest): Try<HttpStreamResponse, HttpException>

    suspend fun fetch(request: HttpRequest): Try<HttpFetchResponse, HttpException> =
        stream(request).flatMap { response ->
            try {
                val body = withContext(Dispatchers.IO) { response.body.use { it.readBytes() } }
                Try.success(HttpFetchResponse(response.response, body))
            } catch (e: Exception) {
                Try.failure(HttpException.wrap(e))
            }
        }

    companion object
}

class HttpFetchResponse(val response: HttpResponse, val body: ByteArray)

class HttpStreamResponse(val response: HttpResponse, val body: InputStream)

/** A failure of [decoder] gives a MalformedResponse failure. */
suspend fun <T> HttpClient.fetchWithDecoder(request: HttpRequest, decoder: (HttpFetchResponse) -> T): Try<T, HttpException> =
    fetch(request).flatMap {
        try {
            Try.success(decoder(it))
        } catch (e: Exception) {
            Try.failure(HttpException(HttpException.Kind.MalformedResponse, it.response.mediaType, it.body, e))
        }
    }

suspend fun HttpClient.fetchString(request: HttpRequest): Try<String, HttpException> =
    fetchWithDecoder(request) { response ->
        val charset = response.response.mediaType.parameters["charset"]
            ?.let { runCatching { Charset.forName(it) }.getOrNull() } ?: Charsets.UTF_8
        String(response.body, charset)
    }
