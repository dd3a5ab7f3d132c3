// Stand-in for Readium's org.readium.r2.shared.util.http.HttpResponse (not served by any registry
// here): status, headers and the media type of a response, resolved to a known type when possible.
package org.readium.r2.shared.util.http

import org.readium.r2.shared.util.mediatype.MediaType

data class HttpResponse(
    val request: HttpRequest,
    val url: String,
    val statusCode: Int,
    val headers: Map<String, List<String>>,
    val mediaType: MediaType
) {
    fun header(name: String): String? =
        headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value?.firstOrNull()

    /** Null when the server gave no length. */
    val contentLength: Long? get() = header("Content-Length")?.toLongOrNull()?.takeIf { it >= 0 }
}
