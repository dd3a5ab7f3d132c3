/*
 * Starts MainActivity once, with storage permission granted and a mock server on the fixed port
 * 8088 that serves one EPUB. It then waits until the publication table holds that book. It checks
 * the first-run import that downloads the publications config.json lists, and every other path on
 * the server answers 404.
 */
package com.lanredor.android.ui.home

import android.Manifest
import com.lanredor.android.TestBooks
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirstRunImportTest {
    @get:Rule val tmp = TemporaryFolder()
    private val server = MockWebServer()

    /**
     * The port is fixed because the listed publication URL names 8088.
     */
    @Before
    fun start() { server.start(java.net.InetAddress.getByName("127.0.0.1"), 8088) }

    @After
    fun stop() = server.shutdown()

    @Test
    fun thePublicationThatTheConfigListsIsDownloadedIntoTheLibraryOnFirstRun() {
        // TestBooks builds a sample EPUB under the temporary folder, and its bytes are served
        // unchanged.
        val epub = TestBooks(tmp.root).epub("sample.epub")
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = if (request.path == "/publications/sample.epub")
                MockResponse().setHeader("Content-Type", "application/epub+zip").setBody(Buffer().write(epub.readBytes()))
            else MockResponse().setResponseCode(404)
        }
        val app = RuntimeEnvironment.getApplication()
        // The permission is granted before the activity starts, so the import does not meet a
        // missing storage grant.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        // config.json lists http://127.0.0.1:8088/publications/sample.epub under embedded.publications
        val dao = CantookDatabase.getDatabase(app).publicationDao()
        // Polls for up to 20 seconds, running the database query on the IO dispatcher, for the
        // identifier the imported book should get.
        TestBooks.idleUntil(20_000) { runBlocking(Dispatchers.IO) { dao.existsByIdentifier("urn:uuid:sample.epub") } }
    }
}
