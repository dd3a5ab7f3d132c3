/*
 * Checks ReadiumService.open on a plain test EPUB and on one carrying an LCP licence. The plain
 * book must come back with its title, author, spine order, table of contents and a 3 by 4 cover,
 * and must not be restricted. The licensed book still opens, but restricted and with an
 * expired-licence error. That error's end date must also be written to the book's database row.
 * Fetching the licence and acquiring with a passphrase must both fail as well.
 */
package com.lanredor.android.utils

import com.lanredor.android.TestBooks
import com.lanredor.android.TestBooks.Companion.add
import com.lanredor.android.data.database.CantookDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.readium.r2.lcp.LcpException
import org.readium.r2.shared.extensions.iso8601ToDate
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.publication.services.cover
import org.readium.r2.shared.publication.services.isRestricted
import org.readium.r2.shared.util.mediatype.MediaType
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReadiumServiceTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun opensAnEpubWithItsTitleAuthorsReadingOrderAndCover() = runBlocking {
        // getOrThrow turns a failed open into a test error that carries its cause.
        val publication = ReadiumService.getInstance(context).open(FileAsset(TestBooks(tmp.root).epub()), false).getOrThrow()

        assertEquals("The Test Book", publication.metadata.title)
        assertEquals(listOf("Ada Writer"), publication.metadata.authors.map { it.name })
        // The spine gives the order; the nav document, listed first in the manifest, is not in it.
        assertEquals(listOf("/OEBPS/ch1.xhtml", "/OEBPS/ch2.xhtml"), publication.readingOrder.map { it.href })
        assertEquals(listOf("Chapter One", "Chapter Two"), publication.tableOfContents.map { it.title })
        val cover = publication.cover()!!
        // Width and height are compared as a pair, so a single assertion reports both.
        assertEquals(3 to 4, cover.width to cover.height)
        assertFalse(publication.isRestricted)
    }

    @Test
    fun refusesAnLcpProtectedEpubAndStoresTheLicenceEnd() = runBlocking {
        val lcpl = """{"id":"lic-1","issued":"2020-01-01T00:00:00Z","provider":"http://127.0.0.1/provider",
            "encryption":{"profile":"http://readium.org/lcp/basic-profile"},"rights":{"end":"2021-01-01T00:00:00Z"}}"""
        val file = TestBooks(tmp.root).epub("locked.epub", "META-INF/license.lcpl" to lcpl)
        val book = add(file, MediaType.EPUB.toString())
        val service = ReadiumService.getInstance(context)

        // An LCP book still opens successfully; the protection shows up as isRestricted and
        // protectionError rather than as a failed result.
        val publication = service.open(book, allowUserInteraction = false).getOrThrow()
        assertTrue(publication.isRestricted)
        val end = "2021-01-01T00:00:00Z".iso8601ToDate()
        // The cast fails the test if the error is any other LCP status.
        assertEquals(end, (publication.protectionError as LcpException.LicenseStatus.Expired).end)
        // Opening also writes the licence end into the book's row as expires.
        assertEquals(end, CantookDatabase.getDatabase(context).publicationDao().getById(book.id)!!.expires)

        // Neither the licence service nor a hashed passphrase lets the file through.
        assertTrue(service.retrieveLcpLicense(file, true)!!.isFailure)
        // acquirePublicationFromLcpl signals failure by throwing, hence runCatching; the exception
        // it throws must be an LcpException.
        assertTrue(runCatching { service.acquirePublicationFromLcpl(lcpl.toByteArray(), "0".repeat(64)) }.exceptionOrNull() is LcpException)
    }
}
