/*
 * Opens downloaded publications in the matching reader screen and runs a local Readium server that
 * serves them. openBook checks expiry and opens the book through ReadiumService. openPublication
 * then either shows a protection error, or registers the publication with the server and passes
 * the returned base URL to startActivity. startActivity builds an EPUB, audiobook or PDF intent
 * from the saved bookmark. startServer and stopServer drive the shared server and keep the
 * companion's serverRunning flag in step with it.
 */
package com.lanredor.android.utils

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent

import androidx.core.content.edit

import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.ui.audiobook.AudioBookPlayActivity
import com.lanredor.android.ui.pdf.PdfActivity
import com.lanredor.android.ui.reading.EpubActivity
import com.lanredor.android.utils.extensions.crashlytics.setCustomKey

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.File
import java.io.IOException
import java.net.ServerSocket

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import org.joda.time.DateTime
import org.readium.r2.shared.extensions.putPublication
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.publication.services.getProtectionError
import org.readium.r2.shared.publication.services.isRestricted
import org.readium.r2.shared.util.mediatype.MediaType
import org.readium.r2.streamer.server.Server

/**
 * MainScope runs the launched coroutines on the main thread, so the toasts and startActivity calls
 * inside them happen on the UI thread.
 */
class BookOpenUtilities(private val context: Context) : CoroutineScope by MainScope() {
    private val preferences =
        context.getSharedPreferences("org.readium.r2.settings", Context.MODE_PRIVATE)

    // Picks a free local port for the publication server
    private val port: Int = ServerSocket(0).run {
        localPort
        // Binding to port 0 lets the system choose a free port. The socket is then closed so the
        // server can bind that port, and localPort still reports the bound number after close.
        close()
        localPort
    }
    /**
     * The server is created once per instance with that port; it is only started by startServer.
     */
    protected val server: Server = Server(port, context)
    private var progressDialog: ProgressDialog? = null

    /**
     * Saves the server port under "<identifier>-publicationPort" when an identifier exists. It
     * then returns the local base URL from addPublication, or null. A publication with a "self"
     * link gets the port entry but no URL.
     */
    private fun servePublication(
        context: Context,
        publication: Publication,
        asset: FileAsset,
        licenseEnd: DateTime? = null,
        sourceLink: Link? = null,
        publicationOPDS: Publication? = null
    ): String? {
        publication.metadata.identifier?.let {
            preferences.edit {
                putString(it + "-publicationPort", port.toString())
            }
        }
        if (publication.linkWithRel("self") != null) {
            return null
        }
        // The user style settings file under filesDir/styles is passed with each publication added
        // to the server.
        val userPropertiesFile = File(context.filesDir, "styles/UserProperties.json")
        return server.addPublication(publication, userPropertiesFile)?.toString()
    }

    private fun startActivity(
        context: Context,
        book: MPublication,
        publication: Publication,
        baseUrl: String?
    ) {
        // The bookmark lookup goes through the database DAO inside the coroutine. initialLocator
        // is null when no bookmark is saved, so the reader starts at its default position.
        launch{
            val publicationDao =
                CantookDatabase.getDatabase(context).publicationDao()
            val bookmark = publicationDao.getCurrentBookmark(book.id)
            val initialLocator = bookmark?.toLocator()
            // The intent is chosen from the stored book's media type, not from the opened
            // Publication. Any other type yields null and the invalid-publication toast.
            val intent = when (book.mediaType) {
                MediaType.EPUB ->
                    Intent(context, EpubActivity::class.java).apply {
                        putPublication(publication)
                        with(EpubActivity) {
                            putExtra(baseUrlKey, baseUrl)
                            putExtra(epubNameKey, book.title)
                            putExtra(bookIdKey, book.id.toLong())
                            // A missing cover is sent as an empty string, and the author extra is
                            // added only when getAuthorNames returns a value.
                            putExtra(bookCoverUrlKey, book.cover ?: "")
                            book.getAuthorNames(context)?.let { author ->
                                putExtra(bookAuthorKey, author)
                            }

                        }
                    }

                MediaType.READIUM_AUDIOBOOK,
                MediaType.READIUM_AUDIOBOOK_MANIFEST,
                MediaType.LCP_PROTECTED_AUDIOBOOK ->
                    AudioBookPlayActivity.createIntent(context, book, publication, initialLocator)

                // PDFs need the local server URL, so a PDF whose servePublication returned null
                // ends in the invalid-publication toast.
                MediaType.PDF, MediaType.LCP_PROTECTED_PDF ->
                    if (baseUrl != null)
                        PdfActivity.createIntent(context, book, publication, baseUrl, initialLocator)
                    else
                        null

                else -> null
            }

            if (intent != null) {
                context.startActivity(intent)
            } else {
                context.getString(R.string.invalid_publication)
                    .let { message -> ToastHelper.showLong(context, message) }
            }
        }
    }

    /**
     * The dialog is kept in progressDialog before being returned, so the field holds the most
     * recently created one.
     */
    fun createProgressDialog(context: Context, message: String): ProgressDialog {
        progressDialog = ProgressDialog(context).apply {
            setMessage(message)
        }
        return progressDialog!!
    }

    /**
     * When the server is not alive, this does nothing and serverRunning is left unchanged.
     */
    fun stopServer() {
        if (server.isAlive) {
            // stop the server
            server.stop()
            serverRunning = false
        }
    }

    /**
     * Acts only when the server is not already alive. If it comes up, the search assets from the
     * app's Search folder are registered: mark.js and search.js as injected scripts, and mark.css
     * as an injected style.
     */
    fun startServer(context: Context) {
        if (!server.isAlive) {
            // A failed start is recorded here; the isAlive check below decides whether resources
            // are loaded.
            try {
                // start the server
                server.start()
            } catch (e: IOException) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            if (server.isAlive) {
                val searchHelper = "Search/mark.js"
                var inputStream = context.assets.open(searchHelper)
                var injectable =
                    org.readium.r2.shared.Injectable.Script
                var filenameInZip = "mark.js"
                server.loadCustomResource(
                    inputStream,
                    filenameInZip,
                    injectable
                )

                val search = "Search/search.js"
                inputStream = context.assets.open(search)
                injectable =
                    org.readium.r2.shared.Injectable.Script
                filenameInZip = "search.js"
                server.loadCustomResource(
                    inputStream,
                    filenameInZip,
                    injectable
                )

                val cssPath = "Search/mark.css"
                inputStream = context.assets.open(cssPath)
                injectable =
                    org.readium.r2.shared.Injectable.Style
                filenameInZip = "mark.css"
                server.loadCustomResource(
                    inputStream,
                    filenameInZip,
                    injectable
                )
            }
            // Reflects the real state after the attempt, so a start that threw IOException leaves
            // serverRunning false.
            serverRunning = server.isAlive
        }
    }

    fun openBook(context: Context, book: MPublication?) {
        if (book == null) return
        if (TimeFormatter.isExpired(book.expires)) {
            context.getString(R.string.book_has_expired)
                .let { ToastHelper.showLong(context, it) }
            return
        }

        launch {
            val crashlytics = FirebaseCrashlytics.getInstance()
            // This log and the custom key set on success tie later crash reports to the book being
            // opened, including its manifest self link.
            crashlytics.log("BookOpenUtilities.openBook(id: ${book.id}, title: ${book.title}, source: ${book.source})")
            val readium = ReadiumService.getInstance(context)
            // A failed result is logged and shown to the user through getUserMessage.
            val openingResult = readium.open(book, allowUserInteraction = true)
            openingResult.onSuccess { pub ->
                crashlytics.setCustomKey("openedBook") {
                    put("id", book.id)
                    put("type", book.type)
                    put("source", book.source)
                    put("title", book.title)
                    put("identifier", book.identifier)
                    put("manifestUrl", pub.linkWithRel("self")?.href)
                }
            }
            openingResult
                .onSuccess {
                    openPublication(context, book, it, book.asset)
                }
                .onFailure {
                    crashlytics.log("Failed to open book with exception: $it")
                    ToastHelper.showLong(context, it.getUserMessage(context))
                }
        }
    }

    /**
     * Returns the "play" label for the three Readium audiobook types and "read" for anything else,
     * including null.
     */
    fun getActionLabelForMediaType(mediaType: MediaType?): String {
        return if (mediaType == MediaType.READIUM_AUDIOBOOK || mediaType == MediaType.READIUM_AUDIOBOOK_MANIFEST || mediaType == MediaType.LCP_PROTECTED_AUDIOBOOK) {
            context.getString(R.string.play)
        } else {
            context.getString(R.string.read)
        }
    }

    /**
     * Makes the same choice from the link's media type; a null link or media type gives "read".
     */
    fun getActionLabelForLink(link: Link?): String {
        return if (link?.mediaType?.matchesAny(
                MediaType.READIUM_AUDIOBOOK,
                MediaType.READIUM_AUDIOBOOK_MANIFEST,
                MediaType.LCP_PROTECTED_AUDIOBOOK
            ) == true
        ) {
            context.getString(R.string.play)
        } else {
            context.getString(R.string.read)
        }
    }

    /**
     * A restricted publication is not opened. The user sees the protection error's message, or a
     * generic forbidden message when there is no error.
     */
    fun openPublication(
        context: Context,
        book: MPublication,
        publication: Publication,
        asset: FileAsset
    ) {
        if (publication.isRestricted) {
            val error = publication.protectionError
            val message = error?.getUserMessage(context, true)
                ?: context.getString(R.string.r2_shared_publication_opening_exception_forbidden)
            ToastHelper.showLong(context, message)
        } else {
            // servePublication runs first because it produces the baseUrl argument, so the port
            // entry is saved before the reader starts.
            startActivity(context, book, publication, servePublication(context, publication, asset))
        }
    }

    companion object {
        private var instance: BookOpenUtilities? = null
        /**
         * Readable from anywhere, but changed only by startServer and stopServer.
         */
        var serverRunning = false
            private set

        fun getInstance(context: Context): BookOpenUtilities {
            if (instance == null) {
                // Checks instance again inside the lock so a caller that waited does not build a
                // second one. The application context is stored so the singleton does not keep a
                // screen's context.
                synchronized(this) {
                    if (instance == null) {
                        instance = BookOpenUtilities(context.applicationContext)
                    }
                }
            }
            return instance!!
        }
    }

}
