// Stand-in for Readium's org.readium.r2.shared.util.http.DefaultHttpClient (not served by any registry
// here): HttpClient over HttpURLConnection, with a callback to rewrite, recover (e.g. after a 401) or log.
package org.readium.r2.shared.util.http

import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.mediatype.MediaType

class DefaultHttpClient(
    private val userAgent: String? = null,
    private val additionalHeaders: Map<String, String> = emptyMap(),
    private val callback: Callback? = null
) : HttpClient {

    interface Callback {
        suspend fun onStartRequest(request: HttpRequest): Try<HttpRequest, HttpException> = Try.success(request)

        /** A success gives the request to try again. */
        suspend fun onRecoverRequest(request: HttpRequest, error: HttpException): Try<HttpRequest, HttpException> =
            Try.failure(error)

        suspend fun onRequestFailed(request: HttpRequest, error: HttpException) {}
    }

    override suspend fun stream(request: HttpRequest): Try<HttpStreamResponse, HttpException> {
        val started = callback?.onStartRequest(request)?.getOrElse { return failed(request, it) } ?: request
        return attempt(started)
    }

    private suspend fun attempt(request: HttpRequest): Try<HttpStreamResponse, HttpException> {
        val result = open(request)
        val error = result.exceptionOrNull() ?: return result
        val recovery = callback?.onRecoverRequest(request, error) ?: return failed(request, error)
        return attempt(recovery.getOrElse { return failed(request, it) })
    }

    private suspend fun failed(request: HttpRequest, error: HttpException): Try<Nothing, HttpException> {
        callback?.onRequestFailed(request, error)
        return Try.failure(error)
    }

    override suspend fun fetch(request: HttpRequest): Try<HttpFetchResponse, HttpException> =
        super.fetch(request).map { fetched ->
            // With the body at hand, a generic type (JSON, XML, ...) is refined from the content.
            val mediaType = resolveMediaType(fetched.response.request, fetched.response.headerMediaType(), fetched.body)
            HttpFetchResponse(fetched.response.copy(mediaType = mediaType), fetched.body)
        }

    private suspend fun open(request: HttpRequest): Try<HttpStreamResponse, HttpException> = withContext(Dispatchers.IO) {
        try {
            val connection = URL(request.url).openConnection() as HttpURLConnection
            connection.requestMethod = request.method.name
            userAgent?.let { connection.setRequestProperty("User-Agent", it) }
            (additionalHeaders + request.headers).forEach { (name, value) -> connection.setRequestProperty(name, value) }
            request.body?.let { body ->
                connection.doOutput = true
                connection.outputStream.use { it.write(body) }
            }
            val status = connection.responseCode
            val headers = connection.headerFields.filterKeys { it != null }
            val contentType = connection.contentType
            val kind = HttpException.Kind.ofStatusCode(status)
            if (kind != null) {
                val body = runCatching { connection.errorStream?.use { it.readBytes() } }.getOrNull()
                connection.disconnect()
                Try.failure(HttpException(kind, resolveMediaType(request, contentType, body), body))
            } else {
                val response = HttpResponse(
                    request = request,
                    url = connection.url.toString(),
                    statusCode = status,
                    headers = headers,
                    mediaType = resolveMediaType(request, contentType, null)
                )
                Try.success(HttpStreamResponse(response, connection.inputStream))
            }
        } catch (e: Exception) {
            Try.failure(HttpException.wrap(e))
        }
    }

    private fun HttpResponse.headerMediaType(): String? = header("Content-Type")

    private suspend fun resolveMediaType(request: HttpRequest, contentType: String?, body: ByteArray?): MediaType =
        MediaType.of(
            mediaTypes = listOfNotNull(contentType),
            fileExtensions = listOfNotNull(
                URL(request.url).path.substringAfterLast('/').substringAfterLast('.', "").takeIf { it.isNotEmpty() }
            ),
            content = body?.let { bytes -> { ByteArrayInputStream(bytes) } }
        ) ?: MediaType.BINARY
}
