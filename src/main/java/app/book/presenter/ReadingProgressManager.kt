/*
 * Gives the book-info sheet four read streams and one write, each opening the database through
 * CantookDatabase.getDatabase(context) at call time. The reads hand back the DAO's Flow unchanged,
 * and sync writes two fields of a publication, found by its id.
 */
package app.book.presenter

import android.content.Context
import app.book.mvp.base.view.ReadingProgressView
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MCollection
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.MSubject
import kotlinx.coroutines.flow.Flow
import mvp.base.presenter.BasePresenterImpl

/**
 * Collections, subjects and reading state of one publication for the book-info sheet.
 */
class ReadingProgressManager : BasePresenterImpl<ReadingProgressView>() {

    /**
     * All collections and all subjects, unfiltered; the two reads below narrow to one publication
     * by its Int id.
     */
    fun getAllCollections(context: Context): Flow<List<MCollection>> =
        CantookDatabase.getDatabase(context).collectionDao().observeAll()

    fun getAllSubjects(context: Context): Flow<List<MSubject>> =
        CantookDatabase.getDatabase(context).subjectDao().getAllSubjects()

    fun getPublicationCollections(context: Context, publicationId: Int): Flow<List<MCollection>> =
        CantookDatabase.getDatabase(context).publicationCollectionDao().observeCollectionsOfPublication(publicationId)

    fun getPublicationSubjects(context: Context, publicationId: Int): Flow<List<MSubject>> =
        CantookDatabase.getDatabase(context).publicationSubjectDao().getSubjectsForPublication(publicationId)

    /**
     * Stores the finished flag and progression of [publication].
     */
    suspend fun sync(context: Context, publication: MPublication) {
        val dao = CantookDatabase.getDatabase(context).publicationDao()
        // Two separate DAO calls, the finished flag first and then progression; only these two
        // fields of the passed publication are written, matched by its id.
        dao.updateFinished(publication.id, publication.finished)
        dao.updateProgression(publication.id, publication.progression)
    }
}
