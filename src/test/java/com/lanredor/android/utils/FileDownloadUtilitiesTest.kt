/*
 * Follows an open-access download from an OPDS link to a library row. A MockWebServer serves a
 * small EPUB built in memory, and an EventBus subscriber records each event as a short string. The
 * test then checks the order of those strings and the stored publication. The subscriber and the
 * import helper are registered in the test and undone in the after method, along with releasing
 * the import helper. A second download of the same book, with no screen open, must still end with
 * the finished event.
 */
package com.lanredor.android.utils

import com.lanredor.android.TestBooks.Companion.idleUntil
import com.lanredor.android.bean.DownloadModel
import com.lanredor.android.bean.event.ImportBookEvent
import com.lanredor.android.bean.event.ImportBookFinishedEvent
import com.lanredor.android.bean.event.PublicationDownloadStartEvent
import com.lanredor.android.data.database.CantookDatabase
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Manifest
import org.readium.r2.shared.publication.Metadata
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.mediatype.MediaType
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FileDownloadUtilitiesTest {

    private val server = MockWebServer().apply { start(java.net.InetAddress.getByName("127.0.0.1"), 0) }
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Filled by the subscriber below in the order events are posted, then read by the assertions.
     */
    private val events = mutableListOf<String>()

    private val recorder = object {
        @Subscribe fun onStart(e: PublicationDownloadStartEvent) { events += "started" }
        @Subscribe fun onProgress(e: DownloadModel) { events += "progress ${e.progress}" }
        // single() fails unless the import event carries exactly one book.
        @Subscribe fun onImport(e: ImportBookEvent) { events += "import ${e.books.single().mediaType}" }
        @Subscribe fun onFinished(e: ImportBookFinishedEvent) { events += "finished" }
    }

    /**
     * Undoes the test's registrations and releases the import helper before the server shuts down.
     */
    @After
    fun stop() {
        EventBus.getDefault().unregister(recorder)
        BookImportUtilities.get(app).release()
        server.shutdown()
    }

    /**
     * Builds the EPUB in memory: mimetype, a container pointing to content.opf, a package with one
     * spine item, and a chapter of 3000 "Hello. " repeats, which is 21 000 characters.
     */
    private fun epub(): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip ->
            listOf(
                "mimetype" to "application/epub+zip",
                "META-INF/container.xml" to """<container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container">
                    <rootfiles><rootfile full-path="content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""",
                "content.opf" to """<package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="uid">
                    <metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:identifier id="uid">urn:open-book</dc:identifier>
                    <dc:title>Open Book</dc:title><dc:language>en</dc:language></metadata>
                    <manifest><item id="c1" href="c1.xhtml" media-type="application/xhtml+xml"/></manifest>
                    <spine><itemref idref="c1"/></spine></package>""",
                "c1.xhtml" to "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>${"Hello. ".repeat(3000)}</p></body></html>"
            ).forEach { (path, text) -> zip.putNextEntry(ZipEntry(path)); zip.write(text.toByteArray()); zip.closeEntry() }
        }
    }.toByteArray()

    @Test
    fun openAccessDownloadReportsProgressThenImportsTheBook() {
        val book = epub()
        // Queues one response; MockWebServer hands it to the next request whatever its path.
        server.enqueue(MockResponse().setHeader("Content-Type", "application/epub+zip").setBody(Buffer().write(book)))
        // An open-access acquisition link with the EPUB type, pointing at the mock server.
        val link = Link(href = server.url("/books/open.epub").toString(), type = "application/epub+zip",
            rels = setOf("http://opds-spec.org/acquisition/open-access"))
        val publication = Publication(Manifest(metadata = Metadata(identifier = "urn:open-book",
            title = "Open Book"), links = listOf(link)))
        // The recorder must be registered before the download starts, or the "started" event would
        // be missed.
        EventBus.getDefault().register(recorder)
        BookImportUtilities.get(app).registerEventBus()

        // initController runs before the first download; the second download below reuses the same
        // singleton without calling it again.
        FileDownloadUtilities.getInstance(app).apply { initController() }.download(link, publication)

        val dao = CantookDatabase.getDatabase(app).publicationDao()
        // Allows up to 15 000 ms for the row to appear, because download and import run in the
        // background.
        idleUntil(15_000) { runBlocking { dao.existsByIdentifier("urn:open-book") } }
        assertEquals("started", events.first())
        // Strips the prefix to read each fraction; more than one value in ascending order shows
        // that progress came in steps.
        val progress = events.filter { it.startsWith("progress") }.map { it.removePrefix("progress ").toDouble() }
        assertTrue(progress.size > 1)
        assertEquals(progress.sorted(), progress)
        idleUntil(15_000) { "finished" in events }
        // From the import event on, exactly three events must follow in this order: the EPUB
        // import, a final progress of 1.0, then "finished".
        assertEquals(listOf("import ${MediaType.EPUB}", "progress 1.0", "finished"), events.dropWhile { !it.startsWith("import") })
        assertEquals("Open Book", runBlocking { dao.getByIdentifier("urn:open-book") }!!.title)

        // The same book again with no screen open to ask whether to add it: it is skipped and the import ends.
        events.clear()
        // The first response was used up, so the second request needs a fresh one.
        server.enqueue(MockResponse().setHeader("Content-Type", "application/epub+zip").setBody(Buffer().write(book)))
        FileDownloadUtilities.getInstance(app).download(link, publication)
        idleUntil(15_000) { "finished" in events }
    }
}
