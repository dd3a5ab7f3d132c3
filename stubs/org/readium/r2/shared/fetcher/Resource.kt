// Stand-in for Readium's org.readium.r2.shared.fetcher.Resource (not served by any registry here): read
// access to one resource of a publication, and its errors.
package org.readium.r2.shared.fetcher

import java.io.FileNotFoundException
import org.readium.r2.shared.UserException
import org.readium.r2.shared.util.Try

interface Resource {

    suspend fun read(): Try<ByteArray, Exception>

    sealed class Exception(message: String, cause: Throwable? = null) : UserException(message, cause) {
        class NotFound(cause: Throwable? = null) : Exception("Resource not found", cause)
        class OutOfMemory(override val cause: OutOfMemoryError) : Exception("Not enough memory to load the resource", cause)
        class Other(cause: Throwable) : Exception("The resource could not be read", cause)

        companion object {
            fun wrap(e: Throwable): Exception = when (e) {
                is Exception -> e
                is OutOfMemoryError -> OutOfMemory(e)
                is FileNotFoundException -> NotFound(e)
                else -> Other(e)
            }
        }
    }
}

/** A resource whose bytes come from [read]; any error becomes a failure. */
class BytesResource(private val bytes: suspend () -> ByteArray) : Resource {
    override suspend fun read(): Try<ByteArray, Resource.Exception> =
        try {
            Try.success(bytes())
        } catch (e: Throwable) {
            Try.failure(Resource.Exception.wrap(e))
        }
}
