/*
 * Serves the bookshelf screens and imports books into the local library. The read methods hand
 * back database Flows from the DAOs, and the write methods are suspend calls on the same database.
 * An import starts at importBookFromOpds or importBookFromSdcard. launchImportBook starts a
 * coroutine on the main scope, importBookOnIo moves the work to the IO dispatcher, and
 * importBookBody opens the book, stores its cover and file, and writes the publication with its
 * author and subject links. The success flag reaches the caller through the callback once the
 * coroutine is back on the main thread.
 */
package app.book.presenter

import android.content.Context
import app.book.contract.BaseView
import app.book.contract.BookPresenter
import com.lanredor.android.bean.BookshelfItemModel
import com.lanredor.android.bean.ImportBook
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MCollection
import com.lanredor.android.data.database.bean.MContributor
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.MPublicationContributor
import com.lanredor.android.data.database.bean.MPublicationSubject
import com.lanredor.android.data.database.bean.MSubject
import com.lanredor.android.utils.LibraryIOUtilities
import com.lanredor.android.utils.Logger
import com.lanredor.android.utils.OPDSUtilities
import com.lanredor.android.utils.ReadiumService
import com.lanredor.android.utils.addAlternateLinks
import com.lanredor.android.utils.extensions.readium.createHttpClient
import com.lanredor.android.utils.extensions.readium.download
import com.lanredor.android.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import mvp.base.presenter.BasePresenterImpl
import org.readium.r2.shared.publication.services.cover
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpRequest
import java.io.File
import java.io.IOException

/**
 * Because the scope is delegated to MainScope, every launch here starts on the main dispatcher
 * under a SupervisorJob. One import that fails does not cancel other imports running in the same
 * presenter.
 */
class BookPresenterImpl : BasePresenterImpl<BaseView>(), BookPresenter,
    CoroutineScope by MainScope() {

    override fun getAuthorItems(context: Context): Flow<List<BookshelfItemModel>> {
        return CantookDatabase.getDatabase(context).contributorDao().observeBookshelfItems()
    }

    override fun getBookshelfItems(context: Context): Flow<List<BookshelfItemModel>> {
        // The bookshelf list is built from the subject table, so each shelf item stands for one
        // category.
        return CantookDatabase.getDatabase(context).subjectDao().getBookshelfItems()
    }

    override fun getPublicationsByCategory(
        context: Context,
        categoryId: String
    ): Flow<List<MPublication>> {
        return CantookDatabase.getDatabase(context).publicationDao().getPublicationsBySubject(categoryId)

    }

    /**
     * # 修改Category类型名字
     */
    override suspend fun updateCategory(context: Context, subject: MSubject) {
        CantookDatabase.getDatabase(context).subjectDao().updateSubject(subject)
    }

    /**
     * # 移除类型名字
     */
    override suspend fun removeCategory(context: Context, subject: MSubject) {
        CantookDatabase.getDatabase(context).subjectDao().deleteSubject(subject)
    }

    // 新增类型
    override suspend fun insertCategory(context: Context, subject: MSubject) {
        // A subject is inserted only when no subject with the same name exists. A duplicate name
        // is dropped without any signal to the caller.
        if(CantookDatabase.getDatabase(context).subjectDao().getByName(subject.name) == null){
            CantookDatabase.getDatabase(context).subjectDao().insertSubjectWithId(subject)
        }
    }

    override fun getPublicationsEndingAt(
        context: Context,
        endTime: Long
    ): Flow<List<MPublication>> {
        // endTime is passed through unchanged, so the caller decides where the "ending soon"
        // window stops.
        return CantookDatabase.getDatabase(context).publicationDao().getExpiringSoon(endTime)
    }

    override suspend fun deleteCollection(context: Context, collection: MCollection) {
        CantookDatabase.getDatabase(context).collectionDao().delete(collection)
    }

    override fun getCollectionItems(context: Context): Flow<List<BookshelfItemModel>> {
        return CantookDatabase.getDatabase(context).collectionDao().observeBookshelfItems()
    }

    override fun getPublicationsByCollection(
        context: Context,
        collectionId: String
    ): Flow<List<MPublication>> {
        return CantookDatabase.getDatabase(context).publicationDao().getPublicationsByCollection(collectionId)
    }

    override fun getRecentlyAddedPublications(context: Context): Flow<List<MPublication>> {
        // The current time is read once, when the Flow is created. A Flow that is collected for a
        // long time keeps comparing against that first timestamp.
        return CantookDatabase.getDatabase(context).publicationDao().getNewPublications(System.currentTimeMillis())
    }
    override fun getAllPublicationsByTitle(context: Context): Flow<List<MPublication>> {
        return CantookDatabase.getDatabase(context).publicationDao().getAllSortedByTitle()
    }
    override suspend fun insertCollection(context: Context, collection: MCollection) {
        CantookDatabase.getDatabase(context).collectionDao().insert(collection)
    }

    override suspend fun updateCollection(context: Context, collection: MCollection) {
        CantookDatabase.getDatabase(context).collectionDao().update(collection)
    }

    override fun getPublicationsByAuthor(context: Context, authorId: String): Flow<List<MPublication>> {
       return CantookDatabase.getDatabase(context).publicationDao().getPublicationsByAuthor(authorId)
    }

    override fun getRecentlyReadPublications(context: Context): Flow<List<MPublication>> {
        return CantookDatabase.getDatabase(context).publicationDao().getRecentlyUpdated()
    }

    /**
     * # 根据不同的排序方式进行获取响应的排序数据
     */
    override fun getFilteredPublications(
        context: Context,
        mimetypeList: List<String>,
        isSample: List<Int>,
        sortString: String?,
        statusNotstartedAndFinishedList: List<Double>,
        statusReadingStart: Double,
        statusReadingEnd: Double
    ): Flow<List<MPublication>> {
        val publicationDao = CantookDatabase.getDatabase(context).publicationDao()

        // sortString is matched against localized resource strings, so the caller must pass a
        // label taken from the same resources. For example, the text of R.string.rating selects
        // the rating query. A null or unknown label falls through to the title sort.
        return when (sortString) {
            context.getString(R.string.title) -> publicationDao.getFilteredSortedByTitle(
                mimetypeList,
                isSample,
                statusNotstartedAndFinishedList,
                statusReadingStart,
                statusReadingEnd
            )

            context.getString(R.string.author) -> publicationDao.getFilteredSortedByAuthor(
                mimetypeList,
                isSample,
                statusNotstartedAndFinishedList,
                statusReadingStart,
                statusReadingEnd
            )

            context.getString(R.string.date_last_read) -> publicationDao.getFilteredSortedByUpdated(
                mimetypeList,
                isSample,
                statusNotstartedAndFinishedList,
                statusReadingStart,
                statusReadingEnd
            )

            context.getString(R.string.date_created) -> publicationDao.getFilteredSortedByCreated(
                mimetypeList,
                isSample,
                statusNotstartedAndFinishedList,
                statusReadingStart,
                statusReadingEnd
            )

            context.getString(R.string.rating) -> publicationDao.getFilteredSortedByRating(
                mimetypeList,
                isSample,
                statusNotstartedAndFinishedList,
                statusReadingStart,
                statusReadingEnd
            )

            else -> publicationDao.getFilteredSortedByTitle(
                mimetypeList,
                isSample,
                statusNotstartedAndFinishedList,
                statusReadingStart,
                statusReadingEnd
            )
        }
    }
    /**
     * 该方法正式导入书籍
     */
    private fun launchImportBook(
        context: Context,
        book: ImportBook,
        callback: (success: Boolean) -> Unit
    ) {
        // The coroutine begins on the main thread and comes back to it after importBookOnIo, so
        // the callback always runs on the main thread. Any exception thrown in the body, including
        // the IOException raised when the book cannot be opened, ends in callback(false).
        launch {
            Logger.logInfo("tempFile path====" + book.href)
            try {
                importBookOnIo(context,book)
                callback(true)
            } catch (e: Exception) {
                callback(false)
                e.printStackTrace()
                Logger.logInfo("importBookFromOPDS onError")
            }
        }
    }

    /**
     * 在有的book有封面
     */
    private suspend fun importBookOnIo(context: Context, importBook: ImportBook) {
        // withContext keeps the file copy, the cover download and the database writes off the main
        // thread, and it suspends until they finish. That is why callback(true) runs only after
        // the import is complete.
        withContext(Dispatchers.IO) {
            importBookBody(importBook, context)
        }
    }


    /**
     * Copies (or moves, when the source is a temp file) the book into the library and stores it
     * with its cover, authors, subjects and the links to its other versions. The OPDS entry, when
     * there is one, gives the metadata and the fallback cover, and adds its alternate links.
     */
    private suspend fun importBookBody(importBook: ImportBook, context: Context) {
        val db = CantookDatabase.getDatabase(context)
        // Open failures become null through getOrNull. A local file that cannot be parsed can
        // still be imported when the ImportBook carries an OPDS publication.
        val opened = ReadiumService.getInstance(context).open(importBook.asset, false).getOrNull()
        try {
            // OPDS metadata wins over the metadata of the opened file. When both are null, the
            // IOException skips every later step, but the finally block still runs.
            val publication = importBook.publication ?: opened ?: throw IOException("Cannot open ${importBook.href}")
            val metadata = publication.metadata
            // When the metadata has no identifier, the source path stands in for it. The cover
            // file is also named after this identifier.
            val identifier = metadata.identifier ?: importBook.href
            // The cover is chosen in a fixed order. First comes the cover embedded in the opened
            // file, saved as a bitmap. If that yields null, the cover URL from the OPDS entry is
            // downloaded and moved into the library. If the download fails, coverPath is null and
            // the publication is still stored without a cover.
            val coverPath = opened?.cover()?.let { LibraryIOUtilities.saveCoverBitmap(identifier, it, context)?.path }
                ?: importBook.publication?.let { OPDSUtilities.getInstance(context).getCoverUrl(it) }?.let { url ->
                    HttpClient.createHttpClient(context, false).download(context, HttpRequest(url)).getOrNull()
                        ?.let { importCoverToLibrary(context, it.file, identifier) }
                }
            // Moved only after the cover is read from it.
            val file = LibraryIOUtilities.importBookToLibrary(
                File(importBook.href), importBook.mediaType, context, copy = !importBook.deleteSourceFile
            )
            // The row id returned by the insert is narrowed to Int and used as the foreign key for
            // the author and subject links below. In the apply block, alternate links are added
            // from both the opened file and the OPDS entry, whichever of them are present.
            val publicationId = db.publicationDao().insertPublication(
                MPublication(
                    identifier = identifier,
                    title = metadata.title,
                    language = metadata.languages.firstOrNull(),
                    href = file.path,
                    type = importBook.mediaType.toString(),
                    cover = coverPath,
                    source = importBook.link?.href,
                    sample = importBook.sample,
                    expires = importBook.licenseEnd?.toDate()
                ).apply { listOfNotNull(opened, importBook.publication).forEach { addAlternateLinks(it, importBook.mediaType) } }
            ).toInt()
            // Each author is looked up by display name before insertOrIgnore runs, so two authors
            // with the same name share one contributor row. Every link row gets the fixed role
            // "aut".
            metadata.authors.forEach { author ->
                val contributorId = db.contributorDao().findIdByName(author.name)
                    ?: db.contributorDao().insertOrIgnore(MContributor(name = author.name, name_sort = author.sortAs ?: author.name))
                db.publicationContributorDao().insert(
                    MPublicationContributor(publication_id = publicationId, contributor_id = contributorId.toInt(), role = "aut")
                )
            }
            // Subjects are resolved the same way, by name first and then by insert. All their link
            // rows are written at once at the end, and a book with no subjects passes an empty
            // list.
            val subjects = metadata.subjects.map { subject ->
                val subjectId = db.subjectDao().getByName(subject.name)?.id
                    ?: db.subjectDao().insertSubjectWithId(MSubject(name = subject.name)).toInt()
                MPublicationSubject(publication_id = publicationId, subject_id = subjectId)
            }
            db.publicationSubjectDao().insertAssociations(subjects)
        } finally {
            // Only the publication opened here is closed, on success and on failure alike. The
            // OPDS publication inside importBook is left open for its owner.
            opened?.close()
        }
    }

    /**
     * Returns the path of the cover once it is stored in the library, or null when it cannot be
     * stored. The caller then keeps the publication but sets no cover.
     */
    private suspend fun importCoverToLibrary(context: Context, tempCoverFile: File, identifier: String): String? {
        val file = LibraryIOUtilities.importBookCoverToLibrary(identifier, tempCoverFile, context)
         return if (file != null) {
            file.path
        } else {
            null
        }
    }


    /**
     * # 从OPDS导入书籍
     */
    override fun importBookFromOpds(
        context: Context,
        book: ImportBook,
        callback: (success: Boolean) -> Unit
    ) {
        // Both import entry points share launchImportBook. They differ only in the log line, so
        // the OPDS and sd-card flows behave the same.
        Logger.logInfo("importBookFromOpds-----")
        launchImportBook(context, book, callback)
    }

    override fun importBookFromSdcard(
        context: Context,
        book: ImportBook,
        callback: (Boolean) -> Unit
    ) {
        Logger.logInfo("importBookFromSdcard-----")
        launchImportBook(context, book, callback)
    }

    @Throws(IOException::class)
    override suspend fun deleteBook(context: Context, book: MPublication) {
        // The IOException declared here comes from the library removal. Callers must catch it,
        // because nothing in this method handles it.
        LibraryIOUtilities.deleteBook(book, context)
    }


}
