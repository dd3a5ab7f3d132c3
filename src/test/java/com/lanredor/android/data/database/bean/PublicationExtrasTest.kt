/*
 * Round-trips a publication's extra links through the database. A list of Readium Links with rels,
 * nested properties, a URI template and a duration is stored in an MPublication's extras and read
 * back unchanged. The test then checks the derived isDownloadable flag and that
 * PublicationExtras.Converter reads a bare JSON array as no links.
 */
package com.lanredor.android.data.database.bean

import com.lanredor.android.data.database.CantookDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Properties
import org.readium.r2.shared.util.mediatype.MediaType
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PublicationExtrasTest {

    /**
     * A getter, so each access asks Robolectric for the current application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun storesTheLinksOfAPublicationAndReadsThemBack() = runBlocking {
        // The three links cover nested property maps, a templated href and a numeric duration, so
        // the equality check after reading back covers each of these in the stored form.
        val links = mutableListOf(
            Link(
                href = "http://127.0.0.1/books/1.epub", type = "application/epub+zip", title = "EPUB",
                rels = setOf("alternate", "http://opds-spec.org/acquisition"),
                properties = Properties(mapOf(
                    "price" to mapOf("currency" to "EUR", "value" to 4.5),
                    "indirectAcquisition" to listOf(mapOf("type" to "application/vnd.readium.lcp.license.v1.0+json"))
                ))
            ),
            Link(href = "http://127.0.0.1/search{?query}", type = "application/opds+json", templated = true),
            Link(href = "http://127.0.0.1/track1.mp3", type = "audio/mpeg", duration = 61.5)
        )
        val dao = CantookDatabase.getDatabase(context).publicationDao()
        // The insert runs on Dispatchers.IO, and its Long row id is narrowed to Int for getById.
        val id = withContext(Dispatchers.IO) {
            dao.insertPublication(MPublication(
                title = "Manifest", href = "http://127.0.0.1/books/1/manifest.json",
                type = MediaType.READIUM_AUDIOBOOK_MANIFEST.toString(), extras = PublicationExtras(links)
            ))
        }.toInt()

        val stored = dao.getById(id)!!
        // Link is compared field by field, so a field lost or altered in storage fails here.
        assertEquals(links, stored.extras.links)
        // The library reads the alternate packaged link to offer a download.
        assertTrue(stored.isDownloadable)
        // A column that is not the expected JSON reads as no links.
        assertEquals(emptyList<Link>(), PublicationExtras.Converter().fromString("[]")!!.links)
    }
}
