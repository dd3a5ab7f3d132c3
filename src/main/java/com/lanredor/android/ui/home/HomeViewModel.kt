/*
 * Serves the home screen's book lists: publication queries from the local database, OPDS feeds for
 * the configured homepage links posted through LiveData, and the loading state of each signed-in
 * catalog's bookshelf. Bookshelf loading starts in getBookShelfBooks, which watches stored
 * authentications and runs each catalog through getBookShelfBookItem, which then hands off to
 * fetchShelfFeed. All catalogs share one stateFlow, so their states replace each other in turn,
 * and the collector tells catalogs apart by the model inside each state. A StateFlow keeps only
 * its latest value, so a slow collector can miss states in between.
 */
package com.lanredor.android.ui.home

import android.app.Application
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.lanredor.android.bean.OPDSBookshelfModel
import com.lanredor.android.bean.config.BrandingConfig
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.ui.opds.OpdsClient
import com.lanredor.android.ui.opds.auth.AuthenticationDocument
import com.lanredor.android.utils.BookImportUtilities
import com.lanredor.android.utils.LibraryIOUtilities
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.mediatype.MediaType
import timber.log.Timber

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Every variant except Idle and Loading carries the OPDSBookshelfModel of the catalog it
     * reports on, so the UI can show its title and retry it.
     */
    sealed class ViewState {
        object Idle : ViewState()
        object Loading : ViewState()
        data class OnGetBookShelfBookStart(val opdsBookshelfModel: OPDSBookshelfModel) : ViewState()
        data class OnGetBookShelfBookFailed(val opdsBookshelfModel: OPDSBookshelfModel) : ViewState()
        data class OnGetBookShelfForEmpty(val opdsBookshelfModel: OPDSBookshelfModel) : ViewState()
        data class OnGetBookShelfForSignIn(val opdsBookshelfModel: OPDSBookshelfModel) : ViewState()
        data class OnGetBookShelfBookSuccessed(val opdsBookshelfModel: OPDSBookshelfModel) : ViewState()
    }

    private val stateFlow: MutableStateFlow<ViewState> =
        MutableStateFlow(ViewState.Idle)

    private val brandingConfig = BrandingConfig.get(application)

    val state: StateFlow<ViewState>
        get() = stateFlow.asStateFlow()

    private val database = CantookDatabase.getDatabase(application)

    /**
     * The current time in epoch milliseconds is read on each call, so every call builds a fresh
     * query against that moment.
     */
    fun getCurrentBooks() =
        database.publicationDao().getNewPublications(System.currentTimeMillis())

    fun getBooksUntil(endTime: Long) =
        database.publicationDao().getExpiringSoon(endTime)

    fun getDownloadedBooks() = database.publicationDao().getRecentlyUpdated()


    /**
     * Filled only by getOPDSBooks and exposed read-only through getBooks.
     */
    private val bookLiveData = MutableLiveData<List<OpdsPublicationCollection>>()

    /**
     * Each call starts a new list. The links are fetched one after another, so the posted list
     * follows the configured link order, with failed or empty feeds left out. When the homepage is
     * disabled, nothing is posted at all.
     */
    suspend fun getBrandingBooks(context: Context) {
        val collectionList = mutableListOf<OpdsPublicationCollection>()
        if (!brandingConfig.features.homepage.enabled) return
        brandingConfig.features.homepage.links.forEach {
            getOPDSBooks(context, it, collectionList)
        }
    }


    private suspend fun getOPDSBooks(
        context: Context,
        link: Link,
        bookList: MutableList<OpdsPublicationCollection>
    ) {
        // Built with false and null, whereas fetchShelfFeed passes along the caller's
        // allowUserInteraction.
        val client = OpdsClient(context, false, null)
        val result = client.get(link.href)
        if (result.isSuccess) {
            val opdsBookshelfModel = OPDSBookshelfModel(
                title = link.title ?: "",
                moreUrl = link.href,
                parseData = result.getOrThrow(),
                reTryUrl = link.href
            )
            // A feed with null or no publications is dropped, and nothing is posted for it.
            if (opdsBookshelfModel.publications.isNullOrEmpty()) return
            val collection = OpdsPublicationCollection(
                OpdsPublicationCollection.Status.SUCCESS,
                opdsBookshelfModel
            )
            bookList.add(collection)
            // The same mutable list is posted after every success, so observers see it grow. With
            // postValue, several posts before the main thread runs deliver only the last one.
            bookLiveData.postValue(bookList)
        }
        if (result.isFailure) {
            Timber.e(result.exceptionOrNull()!!)
        }
    }

    fun getBooks(): LiveData<List<OpdsPublicationCollection>> = bookLiveData

    private var shelfJob: Job? = null

    /**
     * This only registers an observer, bound to viewLifecycleOwner. The network work runs in
     * viewModelScope each time the stored authentications change.
     */
    suspend fun getBookShelfBooks(context: Context, viewLifecycleOwner: LifecycleOwner) {
        database.authenticationDao().observeAll().asLiveData().observe(
            viewLifecycleOwner,
            Observer<List<Authentication>> { authentications ->
                shelfJob?.cancel()
                // The previous job is cancelled first so that runs for an old and a new
                // authentication list never mix their states. Loading is set before the new run
                // starts.
                stateFlow.value = ViewState.Loading
                shelfJob = viewModelScope.launch {
                    // Catalogs are loaded one at a time, in list order, without user interaction.
                    authentications.forEach { authentication ->
                        getBookShelfBookItem(
                            context,
                            authentication.identifier,
                            authentication.title,
                            false
                        )
                    }
                }
            }
        )
    }

    suspend fun getBookShelfBookItem(
        context: Context,
        urlString: String,
        title: String,
        allowUserInteraction: Boolean
    ) {
        // The starting model has no parsed data and uses the catalog URL as both moreUrl and
        // reTryUrl. Failures caught below reuse this same model.
        val model = OPDSBookshelfModel(title, urlString, null, urlString)
        stateFlow.value = ViewState.OnGetBookShelfBookStart(model)
        try {
            //get authentication document
            val authDoc =
                AuthenticationDocument.fetchAuthenticationDocument(context, urlString).getOrThrow()
            // The stored title is updated from the document before the shelf link is looked for,
            // so it is updated even when the catalog has no shelf.
            database.authenticationDao().updateTitleFromDocument(authDoc)

            //find shelf link and fetch shelf feed

            val shelfLink = authDoc.links.firstOrNull { link ->
                link.rels.contains("http://opds-spec.org/shelf") && link.mediaType.matches(
                    MediaType.OPDS2
                )
            }
            // Only the first link whose rels include the OPDS shelf relation and whose media type
            // matches OPDS 2 is used. If there is none, the state becomes Empty, not Failed.
            if (shelfLink != null) {
                fetchShelfFeed(context, shelfLink, title, urlString, allowUserInteraction)
            } else {
                stateFlow.value = ViewState.OnGetBookShelfForEmpty(model)
            }
        } catch (error: Exception) {
            // Cancellation is rethrown so that the cancel in getBookShelfBooks stops the loop and
            // is not reported as a failed catalog.
            if (error is CancellationException) throw error
            Timber.e(error)
            stateFlow.value = ViewState.OnGetBookShelfBookFailed(model)
        }
    }

    private suspend fun fetchShelfFeed(
        context: Context,
        link: Link,
        title: String,
        reTryUrl: String,
        allowUserInteraction: Boolean
    ) {
        val client = OpdsClient(context, allowUserInteraction, null)
        val result =
            client.get(link.href)
        if (result.isSuccess) {
            // moreUrl takes the shelf link's href while reTryUrl keeps the catalog URL, so a
            // retry starts again from the authentication document rather than the shelf feed.
            stateFlow.value = ViewState.OnGetBookShelfBookSuccessed(
                OPDSBookshelfModel(
                    title = title,
                    moreUrl = link.href,
                    parseData = result.getOrThrow(),
                    reTryUrl = reTryUrl
                )
            )
        }
        if (result.isFailure) {
            val opdsBookshelfModel = OPDSBookshelfModel(
                title = title,
                moreUrl = link.href,
                parseData = null,
                reTryUrl = reTryUrl
            )
            val error = result.exceptionOrNull()!!
            // An Unauthorized error leads to the sign-in state without logging. Any other error is
            // logged and reported as Failed, keeping the shelf href as moreUrl.
            if (error.kind == HttpException.Kind.Unauthorized) {
                stateFlow.value = ViewState.OnGetBookShelfForSignIn(opdsBookshelfModel)
            } else {
                Timber.e(error)
                stateFlow.value = ViewState.OnGetBookShelfBookFailed(opdsBookshelfModel)
            }
        }
    }

    fun syncLibrary(fragment: Fragment) {
        // Passes false along with the fragment to BookImportUtilities and does nothing else.
        BookImportUtilities.get(fragment.requireContext()).requestStoragePermission(fragment, false)
    }

    @Throws(IOException::class)
    suspend fun deleteBook(context: Context, book: MPublication) {
        // Any IOException from LibraryIOUtilities reaches the caller unchanged.
        LibraryIOUtilities.deleteBook(book, context)
    }
}
