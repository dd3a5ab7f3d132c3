package com.lanredor.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.utils.AppPreferences
import com.lanredor.android.utils.BookImportUtilities
import com.lanredor.android.utils.BookOpenUtilities
import com.lanredor.android.utils.FileDownloadUtilities
import com.lanredor.android.utils.OPDSUtilities
import com.lanredor.android.utils.ReadiumService
import com.lanredor.android.utils.ScreenUtils
import com.lanredor.android.utils.SecureTokenStore
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.greenrobot.eventbus.EventBus
import org.readium.r2.navigator.media.MediaService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Books the reading tests make in [dir]: an EPUB with a nav TOC and a cover, a three-page PDF, an audiobook manifest with two tracks. */
class TestBooks(private val dir: File) {

    fun epub(name: String = "book.epub", vararg extra: Pair<String, String>): File {
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(3, 4, BufferedImage.TYPE_INT_RGB), "png", it) }
        val opf = """<?xml version="1.0" encoding="UTF-8"?>
            <package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="uid">
              <metadata xmlns:dc="http://purl.org/dc/elements/1.1/">
                <dc:identifier id="uid">urn:uuid:$name</dc:identifier><dc:title>The Test Book</dc:title>
                <dc:creator>Ada Writer</dc:creator><dc:language>en</dc:language>
              </metadata>
              <manifest>
                <item id="nav" href="nav.xhtml" media-type="application/xhtml+xml" properties="nav"/>
                <item id="c1" href="ch1.xhtml" media-type="application/xhtml+xml"/>
                <item id="c2" href="ch2.xhtml" media-type="application/xhtml+xml"/>
                <item id="cover" href="cover.png" media-type="image/png" properties="cover-image"/>
              </manifest>
              <spine><itemref idref="c1"/><itemref idref="c2"/></spine>
            </package>"""
        val nav = """<html xmlns="http://www.w3.org/1999/xhtml" xmlns:epub="http://www.idpf.org/2007/ops"><body>
            <nav epub:type="toc"><ol><li><a href="ch1.xhtml">Chapter One</a></li><li><a href="ch2.xhtml">Chapter Two</a></li></ol></nav>
            </body></html>"""
        val page = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>${"Lorem ipsum dolor sit amet. ".repeat(200)}</p></body></html>"
        return zip(name, listOf(
            "mimetype" to "application/epub+zip".toByteArray(),
            "META-INF/container.xml" to """<container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container">
                <rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles>
                </container>""".toByteArray(),
            "OEBPS/content.opf" to opf.toByteArray(),
            "OEBPS/nav.xhtml" to nav.toByteArray(),
            "OEBPS/ch1.xhtml" to page.toByteArray(),
            "OEBPS/ch2.xhtml" to page.toByteArray(),
            "OEBPS/cover.png" to png.toByteArray()
        ) + extra.map { it.first to it.second.toByteArray() })
    }

    /** Three pages titled [title], saved by PDFBox with compressed object streams, as most PDFs are. */
    fun pdf(name: String = "paper.pdf", title: String = "Harbour Guide"): File = File(dir, name).also { file ->
        PDDocument().use { doc ->
            repeat(3) { doc.addPage(PDPage()) }
            doc.documentInformation.title = title
            doc.save(file)
        }
    }

    /** Tracks of 600 s and 900 s, at [base] (a URL) or beside the manifest, which has [links] (a JSON array). */
    fun audiobook(name: String = "tracks.json", base: String = "", links: String = "[]"): File {
        File(dir, "t1.mp3").writeBytes(ByteArray(64))
        File(dir, "t2.mp3").writeBytes(ByteArray(64))
        return File(dir, name).apply {
            writeText("""{"metadata":{"@type":"http://schema.org/Audiobook","title":"Two Tracks","author":"Nia Reader","duration":1500},"links":$links,
                "readingOrder":[{"href":"${base}t1.mp3","type":"audio/mpeg","duration":600,"title":"Part One"},
                {"href":"${base}t2.mp3","type":"audio/mpeg","duration":900,"title":"Part Two"}]}""")
        }
    }

    fun zip(name: String, entries: List<Pair<String, ByteArray>>): File = File(dir, name).also { file ->
        ZipOutputStream(file.outputStream()).use { zip ->
            entries.forEach { (path, bytes) -> zip.putNextEntry(ZipEntry(path)); zip.write(bytes); zip.closeEntry() }
        }
    }

    companion object {
        val context get() = RuntimeEnvironment.getApplication()

        /**
         * Each test gets a fresh application: drop the app's singletons made for the last one, and the event bus that
         * its objects subscribed to (else they import or react a second time). The last test's database
         * stays open, so that its screens' queries still running finish on it instead of failing in this test.
         */
        fun reset() {
            val singletons = listOf(CantookDatabase::class.java, AppPreferences::class.java, ReadiumService::class.java,
                FileDownloadUtilities::class.java, BookOpenUtilities::class.java, BookImportUtilities::class.java,
                SecureTokenStore::class.java, ScreenUtils::class.java, OPDSUtilities::class.java, MediaService::class.java,
                EventBus::class.java)
            val names = setOf("instance", "mInstance", "connection", "bound", "running", "defaultInstance")
            for (field in singletons.flatMap { it.declaredFields.filter { f -> f.name in names } }) {
                field.isAccessible = true
                if (field.type == Boolean::class.javaPrimitiveType) field.setBoolean(null, false) else field.set(null, null)
            }
        }

        /** Adds [file] to the library as the app's import does and returns the stored row. */
        fun add(file: File, type: String, title: String = file.nameWithoutExtension, expires: Date? = null): MPublication =
            runBlocking {
                val dao = CantookDatabase.getDatabase(context).publicationDao()
                val id = withContext(Dispatchers.IO) {
                    dao.insertPublication(MPublication(title = title, href = file.path, type = type, expires = expires))
                }
                dao.getById(id.toInt())!!
            }

        /** Opens [book] from an activity as a bookshelf tap does; returns the reader it starts, or null after a toast. */
        fun openFromShelf(book: MPublication): Intent? {
            val shelf = Robolectric.buildActivity(Activity::class.java).setup().get()
            while (shadowOf(shelf).nextStartedActivity != null) continue
            ShadowToast.reset()
            BookOpenUtilities.getInstance(shelf).openBook(shelf, book)
            idleUntil { shadowOf(shelf).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null }
            return shadowOf(shelf).nextStartedActivity
        }

        /** Runs the main looper until [done] (work on other threads posts back to it). */
        fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMs
            while (!done()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
    }
}
