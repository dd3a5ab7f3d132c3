// Stand-in for Readium's org.readium.r2.shared.util.http.HttpException (not served by any registry here):
// an HTTP failure, its kind (status code or I/O error), and the error response's media type and body.
package org.readium.r2.shared.util.http

import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.ConnectException
import kotlinx.coroutines.CancellationException
import org.readium.r2.shared.UserException
import org.readium.r2.shared.util.mediatype.MediaType

class HttpException(
    val kind: Kind,
    val mediaType: MediaType? = null,
    val body: ByteArray? = null,
    cause: Throwable? = null
) : UserException(kind.description, cause) {

    enum class Kind(val description: String) {
        MalformedRequest("The request was not valid"),
        MalformedResponse("The server response could not be read"),
        Timeout("The request timed out"),
        BadRequest("The server refused the request"),
        Unauthorized("Authentication is required"),
        Forbidden("Access is forbidden"),
        NotFound("The resource was not found"),
        ClientError("The request failed"),
        ServerError("The server failed to answer"),
        Offline("The server could not be reached"),
        Cancelled("The request was cancelled"),
        Other("A networking error occurred");

        companion object {
            /** Null for a status that is not an error. */
            fun ofStatusCode(statusCode: Int): Kind? = when (statusCode) {
                in 200..399 -> null
                400 -> BadRequest
                401 -> Unauthorized
                403 -> Forbidden
                404 -> NotFound
                in 405..499 -> ClientError
                in 500..599 -> ServerError
                else -> MalformedResponse
            }
        }
    }

    companion object {
        val CANCELLED = HttpException(Kind.Cancelled)

        fun wrap(e: Exception): HttpException = e as? HttpException ?: HttpException(
            when (e) {
                is CancellationException -> Kind.Cancelled
                is MalformedURLException, is IllegalArgumentException -> Kind.MalformedRequest
                is SocketTimeoutException -> Kind.Timeout
                is UnknownHostException, is ConnectException -> Kind.Offline
                else -> Kind.Other
            },
            cause = e
        )
    }
}
