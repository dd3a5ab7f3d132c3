/*
 * Declares what a bookshelf presenter offers its views: every read returns a Flow of a list, every
 * edit of a category, collection or book is a suspend function taking the whole entity, and both
 * imports report back through a callback instead of suspending. Each method takes a Context, so an
 * implementation can reach storage through it.
 */
package app.book.contract

import android.content.Context
import com.lanredor.android.bean.BookshelfItemModel
import com.lanredor.android.bean.ImportBook
import com.lanredor.android.data.database.bean.MCollection
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.MSubject
import kotlinx.coroutines.flow.Flow

/**
 * Library queries and edits behind the bookshelf tabs and book lists, plus book import.
 */
interface BookPresenter {
    /**
     * The three bookshelf tab reads yield BookshelfItemModel lists, while the per-category,
     * per-collection and per-author reads below yield MPublication lists keyed by a String id.
     */
    fun getAuthorItems(context: Context): Flow<List<BookshelfItemModel>>
    fun getBookshelfItems(context: Context): Flow<List<BookshelfItemModel>>
    fun getCollectionItems(context: Context): Flow<List<BookshelfItemModel>>
    fun getPublicationsByCategory(context: Context, categoryId: String): Flow<List<MPublication>>
    fun getPublicationsByCollection(context: Context, collectionId: String): Flow<List<MPublication>>
    fun getPublicationsByAuthor(context: Context, authorId: String): Flow<List<MPublication>>
    fun getPublicationsEndingAt(context: Context, endTime: Long): Flow<List<MPublication>>
    fun getRecentlyAddedPublications(context: Context): Flow<List<MPublication>>
    fun getAllPublicationsByTitle(context: Context): Flow<List<MPublication>>
    fun getRecentlyReadPublications(context: Context): Flow<List<MPublication>>
    /**
     * All filters arrive together; sortString may be null, while the lists and the two reading
     * bounds may not.
     */
    fun getFilteredPublications(
        context: Context,
        mimetypeList: List<String>,
        isSample: List<Int>,
        sortString: String?,
        statusNotstartedAndFinishedList: List<Double>,
        statusReadingStart: Double,
        statusReadingEnd: Double
    ): Flow<List<MPublication>>

    suspend fun updateCategory(context: Context, subject: MSubject)
    suspend fun removeCategory(context: Context, subject: MSubject)
    suspend fun insertCategory(context: Context, subject: MSubject)
    suspend fun deleteCollection(context: Context, collection: MCollection)
    suspend fun insertCollection(context: Context, collection: MCollection)
    suspend fun updateCollection(context: Context, collection: MCollection)
    suspend fun deleteBook(context: Context, book: MPublication)

    /**
     * Not a suspend function, so the caller learns the outcome only through the callback's
     * Boolean.
     */
    fun importBookFromOpds(context: Context, book: ImportBook, callback: (success: Boolean) -> Unit)
    fun importBookFromSdcard(context: Context, book: ImportBook, callback: (Boolean) -> Unit)
}
