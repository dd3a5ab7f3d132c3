/*
 * Checks that a file downloaded through the app's HTTP client is typed by its bytes. A loopback
 * server sends each test book as a generic binary stream on a path without an extension. The
 * download's reported media type must match the book, and its saved file must hold the same bytes.
 */
package com.lanredor.android.utils.extensions.readium

import com.lanredor.android.TestBooks
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpRequest
import org.readium.r2.shared.util.mediatype.MediaType
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HttpClientTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }

    @After
    fun stop() = server.stop(0)

    @Test
    fun downloadsSniffTheBookTypeFromTheContent() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val books = TestBooks(tmp.root)
        val client = HttpClient.createHttpClient(context, false)

        for ((file, expected) in listOf(books.epub() to MediaType.EPUB, books.pdf() to MediaType.PDF,
                books.audiobook() to MediaType.READIUM_AUDIOBOOK_MANIFEST)) {
            // A generic binary type, no length and no file extension: only the content tells.
            server.createContext("/get/${file.nameWithoutExtension}") { exchange ->
                exchange.responseHeaders.add("Content-Type", "application/octet-stream")
                // A length of 0 makes the JDK server send the body chunked, so the response
                // carries no Content-Length and the client cannot rely on a size.
                exchange.sendResponseHeaders(200, 0)
                exchange.responseBody.use { it.write(file.readBytes()) }
            }
            val url = "http://127.0.0.1:${server.address.port}/get/${file.nameWithoutExtension}"
            val downloaded = client.download(context, HttpRequest(url)).getOrThrow()
            assertEquals(expected, downloaded.response.mediaType)
            assertArrayEquals(file.readBytes(), downloaded.file.readBytes())
        }
    }
}
