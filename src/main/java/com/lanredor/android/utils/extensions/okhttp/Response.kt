package com.lanredor.android.utils.extensions.okhttp

import com.lanredor.android.utils.extensions.extension
import kotlinx.coroutines.runBlocking
import okhttp3.Response
import okhttp3.ResponseBody
import org.readium.r2.shared.util.mediatype.MediaType
import org.readium.r2.shared.util.mediatype.SnifferContext

/**
 * Guess the best [MediaType] matching this [Response].
 *
 * The Content-Type header and the extension of the request URL are tried first.
 */
suspend fun Response.sniffMediaType(
    mediaTypes: List<String> = emptyList(),
    fileExtensions: List<String> = emptyList(),
    sniffers: List<suspend (SnifferContext) -> MediaType?> = MediaType.sniffers
): MediaType? =
    MediaType.of(
        mediaTypes = mediaTypes
            .toMutableList()
            .also { list ->
                this.header("Content-Type")
                    ?.let { if (!MediaType.BINARY.matches(it)) it else null }
                    ?.let { list.add(0, it) }
            },
        fileExtensions = fileExtensions
            .toMutableList()
            .also { list ->
                request.url.toUrl().extension
                    ?.let { list.add(0, it) }
            },
        sniffers = sniffers
    )

/**
 * Blocking version of [Response.sniffMediaType].
 */
fun Response.mediaType(): MediaType? = runBlocking { sniffMediaType() }

/**
 * Get the MediaType of this HTTP response body
 */
fun ResponseBody.mediaType(): MediaType? = contentType()?.toString()?.let { MediaType.parse(it) }
