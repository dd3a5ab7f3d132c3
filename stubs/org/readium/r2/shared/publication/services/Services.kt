// Stand-in for Readium's org.readium.r2.shared.publication.services (not served by any registry here):
// positions (per reading-order item, per page of a lone PDF), cover, locate, protection state.
package org.readium.r2.shared.publication.services

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.readium.r2.shared.UserException
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.mediatype.MediaType

suspend fun Publication.positionsByReadingOrder(): List<List<Locator>> {
    // A lone PDF gets one position per page.
    val pages = metadata.numberOfPages?.takeIf { readingOrder.singleOrNull()?.mediaType?.matches(MediaType.PDF) == true } ?: 1
    val total = readingOrder.size * pages
    var position = 0
    return readingOrder.map { link ->
        (0 until pages).map { page ->
            Locator(
                href = link.href,
                type = link.type ?: "",
                title = link.title,
                locations = Locator.Locations(
                    fragments = if (pages > 1) listOf("page=${page + 1}") else emptyList(),
                    progression = page.toDouble() / pages,
                    position = ++position,
                    totalProgression = (position - 1).toDouble() / total
                )
            )
        }
    }
}

suspend fun Publication.positions(): List<Locator> = positionsByReadingOrder().flatten()

/** The cover image (link with rel "cover"), null without one. */
suspend fun Publication.cover(): Bitmap? {
    val link = linkWithRel("cover") ?: return null
    val bytes = get(link).read().getOrNull() ?: return null
    return withContext(Dispatchers.Default) { BitmapFactory.decodeByteArray(bytes, 0, bytes.size) }
}

/** [locator] when its resource is in the reading order, else null. */
suspend fun Publication.locate(locator: Locator): Locator? =
    locator.takeIf { readingOrder.any { it.href == locator.href.substringBefore('#') } }

val Publication.isRestricted: Boolean get() = protectionError != null

fun Publication.getProtectionError(): UserException? = protectionError
