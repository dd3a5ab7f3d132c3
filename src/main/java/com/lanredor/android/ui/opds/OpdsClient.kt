/*
 * Fetches an OPDS url on the IO dispatcher and parses the body as OPDS 1 or OPDS 2, chosen by the
 * response's media type. A string that is not a valid URL gives a MalformedRequest failure before
 * any request is made. The result is a Try, so both network and parse outcomes reach the caller as
 * values, with HttpException as the failure type.
 */
package com.lanredor.android.ui.opds

import android.content.Context
import com.lanredor.android.utils.extensions.readium.createHttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.readium.r2.opds.OPDS1Parser
import org.readium.r2.opds.OPDS2Parser
import org.readium.r2.shared.opds.ParseData
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.http.HttpRequest
import org.readium.r2.shared.util.http.fetchWithDecoder
import java.net.URL

class OpdsClient(private val httpClient: HttpClient) {

    /**
     * Builds the HttpClient from a context, an interaction flag and an optional catalog id, then
     * delegates to the primary constructor.
     */
    constructor(context: Context, allowUserInteraction: Boolean, catalogId: Int?) : this(
        HttpClient.createHttpClient(context, allowUserInteraction, catalogId = catalogId)
    ){
    }

    suspend fun get(urlString: String): Try<ParseData, HttpException> = withContext(Dispatchers.IO) {
        // Parsing first rejects bad strings early, and the parsed URL is also handed to whichever
        // parser runs.
        val url = try {
            URL(urlString)
        } catch (e: Exception) {
            return@withContext Try.failure(
                HttpException(
                    HttpException.Kind.MalformedRequest,
                    cause = e
                )
            )
        }

        val request = HttpRequest(url = urlString)
        httpClient.fetchWithDecoder(request) { resource ->
            when (OpdsVersion.fromMediaType(resource.response.mediaType)) {
                OpdsVersion.V1 -> {
                    OPDS1Parser.parse(resource.body, url)
                }
                OpdsVersion.V2 -> {
                    OPDS2Parser.parse(resource.body, url)
                }
            }
        }
    }
}
