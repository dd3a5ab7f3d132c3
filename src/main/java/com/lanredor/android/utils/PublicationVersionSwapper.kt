/*
 * Replaces a stored publication's file with another version through a small state machine. The
 * steps are: take a list of links, download or locate a file, parse it with Readium, import it
 * into the library, then rewrite the database record and bookmarks in one transaction. Each step
 * ends by calling raise with an event, the current State picks the next state, and handle runs
 * that state's work, so control moves through nested suspend calls rather than a loop. One
 * instance keeps a single state and progress callback, so it runs one swap at a time. The
 * Finishing state may delete a leftover file, returns the machine to Idle and rethrows any failure
 * to the caller of swap.
 */
package com.lanredor.android.utils

import android.content.Context
import android.webkit.URLUtil
import android.widget.Toast
import androidx.room.withTransaction
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.PublicationVersion
import com.lanredor.android.utils.extensions.containsMatching
import com.lanredor.android.utils.extensions.readium.createHttpClient
import com.lanredor.android.utils.extensions.readium.download
import com.lanredor.android.utils.http.isPackaged
import java.io.File
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.publication.services.locate
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.http.HttpRequest
import org.readium.r2.shared.util.mediatype.MediaType
import timber.log.Timber

/**
 * entity is changed in place by updateMetadata, and its href decides which file finish is allowed
 * to delete.
 */
class PublicationVersionSwapper(
    val context: Context,
    val entity: MPublication
) {

    // Exceptions
    sealed class SwapException(cause: Throwable? = null): Exception(cause) {
        /**
         * Wraps any error thrown while updating the database in updateDatabase.
         */
        class DatabaseFailure(cause: Throwable? = null): SwapException(cause)
        /**
         * Raised when the library import throws, and thrown by retrieveRemote when a download
         * fails; retrieveFile catches the latter and moves to the next link.
         */
        class RetrievalFailure(cause: Throwable? = null): SwapException(cause)
        /**
         * A single shared object with no cause, so the reason Readium gave for the parse failure
         * is not kept.
         */
        object ParseFailure: SwapException()
        class WrappedFailure(cause: Throwable? = null): SwapException(cause)
        object Cancelled: SwapException()
        /**
         * Thrown by swap when an earlier swap has not yet returned this instance to Idle.
         */
        object AlreadyRunning: SwapException()
        /**
         * Thrown for each link that yields no media type, and raised once as a Failure when no
         * link succeeds.
         */
        object UnknownMediaType: SwapException()
    }

    // Events
    internal sealed class Event {
        /**
         * raise also uses this in place of any event that arrives after the coroutine is
         * cancelled.
         */
        object Idle : Event()
        data class Start(val version: PublicationVersion): Event()
        /**
         * Only SelectingLinks accepts it; other states log it and drop it.
         */
        object Cancel : Event()
        data class SelectedLinks(val links: List<Link>) : Event()
        data class RetrievedFile(val file: File, val mediaType: MediaType) : Event()
        data class ParsedPublication(val publication: Publication): Event()
        data class ImportedFile(val file: File) : Event()
        /**
         * fileToDiscard is the previous packaged file, or null when the old media type was not
         * packaged.
         */
        data class UpdatedDatabase(val fileToDiscard: File?) : Event()
        data class Failure(val exception: SwapException) : Event()
        object Finished: Event()
    }

    // States
    private sealed class State {

        /**
         * Reduces an [Event] into a state transition for this state.
         */
        open fun transition(event: Event): State? =
            when (event) {
                is Event.Idle -> Finishing()
                is Event.Failure -> Finishing(event.exception)
                else -> {
                    // Returning null makes raise keep the current state and run nothing, so the
                    // event is dropped.
                    Timber.e("Unexpected event $event for state $this")
                    null
                }
            }


        /**
         * Child states.
         */
        object Idle : State() {
            /**
             * Start is the only event that begins work.
             */
            override fun transition(event: Event) =
                when (event) {
                    is Event.Start -> SelectingLinks(event.version)
                    else -> super.transition(event)
                }
        }
        data class SelectingLinks(
            val version: PublicationVersion
        ) : State() {
            override fun transition(event: Event) =
                when (event) {
                    is Event.SelectedLinks -> RetrievingFile(version, event.links)
                    is Event.Cancel -> Finishing()
                    else -> super.transition(event)
                }
        }
        data class RetrievingFile(
            val version: PublicationVersion,
            val links: List<Link>
        ) : State() {
            /**
             * A Failure here finishes with nothing to discard, because no file was retrieved.
             */
            override fun transition(event: Event) =
                when (event) {
                    is Event.RetrievedFile -> ParsingFile(version, event.file, event.mediaType)
                    else -> super.transition(event)
                }
        }
        data class ParsingFile(
            val version: PublicationVersion,
            val file: File,
            val type: MediaType
        ) : State() {
            /**
             * From this state on, a Failure carries the file, so finish can delete it if it lies
             * in app storage and is not the entity's current file.
             */
            override fun transition(event: Event) =
                when (event) {
                    is Event.ParsedPublication -> ImportingFile(version, event.publication, file, type)
                    is Event.Failure -> Finishing(event.exception, file)
                    else -> super.transition(event)
                }
        }
        data class ImportingFile(
            val version: PublicationVersion,
            val publication: Publication,
            val file: File,
            val type: MediaType
        ) : State() {
            /**
             * The library copy from ImportedFile replaces the retrieved file in the next state.
             */
            override fun transition(event: Event) =
                when (event) {
                    is Event.ImportedFile -> UpdatingDatabase(version, publication, event.file, type)
                    is Event.Failure -> Finishing(event.exception, file)
                    else -> super.transition(event)
                }
        }
        data class UpdatingDatabase(
            val version: PublicationVersion,
            val publication: Publication,
            val file: File,
            val type: MediaType
        ) : State() {
            /**
             * On success only the old packaged file is offered for deletion; on failure the newly
             * imported file is offered instead.
             */
            override fun transition(event: Event) =
                when (event) {
                    is Event.UpdatedDatabase -> Finishing(fileToDiscard = event.fileToDiscard)
                    is Event.Failure -> Finishing(event.exception, file)
                    else -> super.transition(event)
                }
        }
        data class Finishing(
            val exception: SwapException? = null,
            val fileToDiscard: File? = null
        ) : State() {
            /**
             * Only Finished leaves this state, and finish raises that event itself before
             * rethrowing.
             */
            override fun transition(event: Event) =
                when (event) {
                    is Event.Finished -> Idle
                    else -> super.transition(event)
                }
        }

    }


    // State
    private var state: State = State.Idle
    /**
     * Set by swap and handed to the download in retrieveRemote.
     */
    private var onProgress: (Double) -> Unit = { }

    /**
     * Swaps the publication's file with the one of the given [version].
     */
    suspend fun swap(
        version: PublicationVersion,
        onProgress: (Double) -> Unit = { }
    ) {
        // Compared by equality with the Idle object; any other state means a swap is in progress
        // on this instance.
        if (state != State.Idle) throw SwapException.AlreadyRunning
        this.onProgress = onProgress
        // The whole pipeline runs nested inside this call, so swap returns only after finish and
        // throws whatever failure finish rethrows.
        raise(Event.Start(version))
    }

    /**
     * Feeds a new [Event] to the state machine.
     */
    internal suspend fun raise(event: Event?) {

        /**
         * Send Idle event if the coroutine is canceled.
         */
        val actualEvent = if (coroutineContext.isActive) event else null

        // A null event, or any event after cancellation, becomes Idle; the base transition turns
        // that into Finishing with no exception.
        val raisedEvent = actualEvent ?: Event.Idle

        Timber.d("-> on $raisedEvent")

        /**
         * Transition to next State.
         */
        state.transition(raisedEvent)?.let {
            Timber.d("* $it")
            // The state is stored before handle runs, so the raise calls made by the handler see
            // the new state.
            state = it
            handle(it)
        }

    }

    /**
     * Maps each state to its work; the handlers below end by raising the next event, which leads
     * back here.
     */
    private suspend fun handle(state: State) = when (state) {
        is State.Idle -> Unit
        is State.SelectingLinks -> selectLinksCoroutine(state.version)
        is State.RetrievingFile -> retrieveFile(state.links)
        is State.ParsingFile -> parseFile(state.file)
        is State.ImportingFile -> importFile(state.file, state.type)
        is State.UpdatingDatabase -> updateDatabase(state.publication, state.file, state.type)
        is State.Finishing -> finish(state.exception, state.fileToDiscard)
    }

    private suspend fun finish(exception: SwapException?, fileToDiscard: File?) {
        // NonCancellable keeps the context active after cancellation; otherwise raise would
        // replace Finished with Idle and the machine would not return to Idle.
        return withContext(NonCancellable + Dispatchers.IO) {
            if (fileToDiscard != null) {
                val storage = FileStorage(context)
                val isAlreadyInStorage = storage.isAppFilePath(fileToDiscard)

                // Deletes only files inside app storage and never the file the entity now points
                // to; e.g. after a successful swap the old packaged path differs from the new
                // href, so it is removed.
                if (isAlreadyInStorage && fileToDiscard.canonicalPath != entity.href) {
                    try {
                        // The boolean result is ignored; the catch only logs errors that are
                        // thrown.
                        fileToDiscard.delete()
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                }
            }
            // Returns to Idle before throwing, so a failed swap does not block the next call to
            // swap.
            raise(Event.Finished)
            exception?.let { throw it }
        }

    }

    private suspend fun importFile(file: File, mediaType: MediaType)  {

        withContext(Dispatchers.IO) {
            val format = mediaType.canonicalMediaType()
            val storage = FileStorage(context)

            // File is already imported
            if (storage.isPublicationFile(file)) {
                // A file already in publication storage is used as it is and not copied again.
                return@withContext raise(Event.ImportedFile(file))
            }
            // Import to Library
            val savedFile = try {
                // The returned file is the library copy that the database record will point to.
                LibraryIOUtilities.importBookToLibrary(
                    file, format, context, false
                )
            } catch (exception: Exception) {
                return@withContext raise(Event.Failure(SwapException.RetrievalFailure(exception)))
            }
            raise(Event.ImportedFile(savedFile))
        }

    }

    private suspend fun parseFile(file: File) {
        val fileAsset = FileAsset(file)
        // Any failure from Readium is turned into ParseFailure below.
        val publication = ReadiumService.getInstance(context).open(fileAsset, true).getOrNull()
        publication?.let {
            // The publication stays open while the rest of the pipeline runs inside this raise,
            // and is closed only after the import and database steps return.
            try {
                raise(Event.ParsedPublication(it))
            } finally {
                it.close()
            }
        }
            ?: raise(Event.Failure(SwapException.ParseFailure))
    }

    /**
     * Tries the links in order and stops at the first one that yields a file with a known media
     * type; e.g. if a remote link fails and a local one follows, the failure is logged and the
     * local file is used.
     */
    private suspend fun retrieveFile(links: List<Link>) {

        for (link in links) {
            // Checks for cancellation between links, so a cancelled swap does not start another
            // download.
            coroutineContext.ensureActive()
            val retrieved = try {
                // http and https hrefs are downloaded; any other href is treated as a local file
                // path.
                val (file, mediaType) = if (URLUtil.isNetworkUrl(link.href)) {
                    retrieveRemote(link)
                } else {
                    retrieveLocal(link)
                }
                mediaType?.let { Pair(file, it) }
                    ?: throw SwapException.UnknownMediaType
            } catch (exception: SwapException) {
                Timber.e(exception)
                continue
            }
            // The return means the failure below is raised only when every link has failed.
            return raise(Event.RetrievedFile(retrieved.first, retrieved.second))
        }
        raise(Event.Failure(SwapException.UnknownMediaType))
    }

    private suspend fun retrieveLocal(link: Link): Pair<File, MediaType?> {

        return withContext(Dispatchers.IO) {

            // No copy or check is made here; the path is passed on as it stands.
            val file = File(link.href)
            val mediaType = link.mediaType

            return@withContext Pair(file, mediaType)

        }

    }

    private suspend fun retrieveRemote(link: Link): Pair<File, MediaType?> {

        val httpClient = HttpClient.createHttpClient(context)
        val httpRequest = HttpRequest(link.href)
        // Download progress goes straight to the callback given to swap.
        val result = httpClient.download(context, httpRequest, onProgress = onProgress)

        if (result.isFailure) {
            val exception = result.exceptionOrNull() as HttpException
            withContext(Dispatchers.Main) {
                // The message is shown on the main thread, because a Toast needs it, before the
                // error is rethrown for retrieveFile to log.
                Toast.makeText(context, exception.message, Toast.LENGTH_LONG).show()
            }
            throw SwapException.RetrievalFailure(exception)
        }

        val body = result.getOrThrow()

        // The media type comes from the HTTP response and may be null, in which case retrieveFile
        // skips this link.
        return Pair(body.file, body.response.mediaType)

    }

    private suspend fun updateDatabase(
        publication: Publication,
        file: File,
        mediaType: MediaType
    ) {
        val fileToDiscard = try {
            // Read before updateMetadata overwrites href; only a packaged old file is marked for
            // deletion.
            val fileToDiscard = if (entity.mediaType.isPackaged) File(entity.href) else null
            val db = CantookDatabase.getDatabase(context)
            // The metadata and bookmark writes commit or roll back together.
            db.withTransaction {
                updateMetadata(db, publication, file, mediaType)
                updateBookmarkEntities(db, publication, mediaType)
            }
            fileToDiscard
        } catch (e: Exception) {
            return raise(Event.Failure(SwapException.DatabaseFailure(e)))
        }
        // Raised outside the try, so failures in later steps are not reported as database
        // failures.
        raise(Event.UpdatedDatabase(fileToDiscard))
    }

    private suspend fun updateBookmarkEntities(
        db: CantookDatabase,
        publication: Publication,
        mediaType: MediaType
    ) {
        val dao = db.bookmarkDao()
        // Bookmarks are remapped only when the new version is a Readium audiobook or its manifest;
        // for other types the stored locators stay as they are.
        if (!mediaType.matchesAny(MediaType.READIUM_AUDIOBOOK, MediaType.READIUM_AUDIOBOOK_MANIFEST)) return
        val items = dao.findByPublicationId(entity.id.toLong())
        items.forEach { bookmark ->
            val locator = bookmark.toLocator()
            // Bookmarks that the new publication cannot locate are left unchanged.
            val newLocator = publication.locate(locator)
            newLocator?.let { loc ->
                bookmark.updateFromLocator(loc)
                dao.update(bookmark)
            }

        }

    }

    private suspend fun updateMetadata(
        db: CantookDatabase,
        publication: Publication,
        file: File,
        mediaType: MediaType
    ) {

        // RWPM were the alternate link must be kept
        if (entity.mediaType.isRwpm) {
            // Keeps the current RWPM href as an alternate link before href is replaced, so the old
            // version is still listed.
            entity.addIfNeeded(
                Link(
                    href = entity.href,
                    type = entity.type,
                    rels = setOf("alternate")
                )
            )
        }

        entity.addAlternateLinks(publication, mediaType)

        // Stored as a canonical path so that finish can compare it with the file to discard.
        entity.href = file.canonicalPath
        entity.type = mediaType.toString()

        db.publicationDao().savePublication(entity)

    }

}

/**
 * Skips any link whose href is already stored, whatever its rels.
 */
private fun MPublication.addIfNeeded(link: Link) {
    if (!extras.links.containsMatching { it.href == link.href }) {
        extras.links.add(link)
    }
}

/**
 * Keeps the links to the other versions of [publication], read from a resource of [mediaType], in
 * the extras: the swap and the import both store them.
 */
fun MPublication.addAlternateLinks(publication: Publication, mediaType: MediaType) {
    // New Alternate link if new resource is RWPM
    publication.linkWithRel("self")?.let {
        // The new publication's self link is stored only when the new resource is RWPM.
        if (mediaType.isRwpm)
            addIfNeeded(it)
    }

    // Adds any existing alternate links of new resource
    publication.links
        .filter { it.rels.contains("alternate") }
        .forEach { addIfNeeded(it) }
}
