/*
 * Imports books into the library one at a time, from local files or OPDS entries. Once storage
 * permission is granted, it seeds the library from publications configured in branding and runs a
 * one-time migration of an older library. One shared instance comes from get and uses whichever
 * context was passed in last. registerEventBus subscribes it to the presenter and the EventBus,
 * and release undoes both. An ImportBookEvent starts a chain: importNextBook takes the head of the
 * list, dispatches it by type, and its completion callback removes temporary sources and recurses
 * on the rest until a finished event ends the run.
 */
package com.lanredor.android.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.webkit.URLUtil
import androidx.fragment.app.Fragment
import app.book.presenter.BookPresenterImpl
import app.book.contract.BaseView
import mvp.base.view.contract.LifecycleAware
import mvp.base.view.contract.StateListener
import com.afollestad.materialdialogs.MaterialDialog
import com.lanredor.android.R
import com.lanredor.android.app.AppKeys
import com.lanredor.android.app.DeApplication
import com.lanredor.android.bean.ImportBook
import com.lanredor.android.bean.config.BrandingConfig
import com.lanredor.android.bean.event.ImportBookEvent
import com.lanredor.android.bean.event.ImportBookFinishedEvent
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.utils.extensions.readium.createHttpClient
import com.lanredor.android.utils.extensions.readium.download
import com.lanredor.android.utils.migrator.classic.AldikoClassicMigrator
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpRequest
import org.readium.r2.shared.util.mediatype.MediaType
import timber.log.Timber
import java.io.File

class BookImportUtilities : BaseView, LifecycleAware, StateListener,
    CoroutineScope by MainScope() {
    /**
     * Set while a permission request is pending; the callback resets it to null once it answers,
     * whatever the outcome.
     */
    var rxPermissions: RxPermissions? = null

    /**
     * The presenter gets this object through subscribe in registerEventBus, and each import call
     * passes it the per-book callback.
     */
    var importPresenter = BookPresenterImpl()

    /**
     * Holds the Disposables the presenter hands over through addDisposable; clear in release
     * disposes all of them.
     */
    val disposables = CompositeDisposable()

    override fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }
    fun registerEventBus() {
        importPresenter.subscribe(this)
        // register bus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Undoes registerEventBus: it drops pending Rx work, detaches the presenter, and stops event
     * delivery. After this, ImportBookEvent posts no longer reach this instance.
     */
    fun release() {
        // remove disposables
        disposables.clear()

        // clear presenter
        importPresenter.unsubscribe()

        // unregister bus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImportBookEvent(event: ImportBookEvent) {
        // An empty list starts nothing, so no ImportBookFinishedEvent is posted for it.
        if (event.books.isNotEmpty()) {
            importNextBook(event.books)
        }
    }

    @SuppressLint("CheckResult")
    fun requestStoragePermission(fragment: Fragment, force: Boolean) {
        // Does nothing when the fragment is detached or has no activity.
        if (fragment.activity == null || !fragment.isAdded) return
        rxPermissions = RxPermissions(fragment)
        rxPermissions!!.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(StoragePermissionCallback(force))
    }

    private inner class StoragePermissionCallback(private val force: Boolean): Consumer<Boolean> {
        override fun accept(authorized: Boolean) {
            if (authorized) {
                // import only when forced or when the assets were not imported yet
                val needImport = force || !AppPreferences.getInstance(mContext)
                    .getBoolean("import_book_from_assets_two", false)

                // load publications configured under "embedded.publications" in branding.json
                launch {
                    if(needImport) {
                        val brandingConfig = BrandingConfig.get(mContext)
                        val importBooks = mutableListOf<ImportBook>()
                        // A publication whose copy, download or media-type detection fails yields
                        // null and is left out of the batch.
                        brandingConfig.data.embedded.publications.forEach {
                            createImportBookFromPreloadedPublicationJson(it)?.let { importBook ->
                                importBooks.add(importBook)
                            }
                        }
                        // Delivered to onImportBookEvent on the main thread while this instance is
                        // registered. An empty batch ends there without any toast.
                        EventBus.getDefault().post(ImportBookEvent(importBooks))

                        // The flag is set even when some publications were dropped, so they are
                        // only tried again when force is true.
                        AppPreferences.getInstance(mContext).putBoolean("import_book_from_assets_two", true)
                    }
                    // The old library is migrated once (a second run would add its books again); a user without one
                    // is told nothing.
                    if (!AppPreferences.getInstance(mContext).getBoolean(AppKeys.classicMigration, false)) {
                        // The flag is stored before the migration starts, so a failed migration is
                        // not repeated on the next grant.
                        AppPreferences.getInstance(mContext).putBoolean(AppKeys.classicMigration, true)
                        AldikoClassicMigrator(mContext).start().onFailure {
                            // DatabaseNotFound means there was no older library, so no message is
                            // shown for it.
                            if (it !is AldikoClassicMigrator.MigrationError.DatabaseNotFound) {
                                ToastHelper.showLong(mContext, it.getUserMessage(mContext))
                            }
                        }
                    }
                }
            } else {
                ToastHelper.showShort(mContext, mContext.getString(R.string.open_storage_permisson_tips))
            }
            rxPermissions = null
        }
    }

    override fun setState(state: Int) {
    }

    companion object {
        private var instance: BookImportUtilities? = null


        private lateinit var mContext: Context

        fun get(context: Context): BookImportUtilities {
            // Every call replaces the shared context, so every method of the instance uses the
            // context from the latest call.
            mContext = context
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = BookImportUtilities()
                    }
                }
            }
            return instance!!
        }

        /**
         * Only these media types are accepted; any other type gets the invalid_publication toast
         * and counts as a failure.
         */
        private val supportedMediaTypes: List<MediaType> = listOf(
            MediaType.EPUB,
            MediaType.PDF,
            MediaType.READIUM_AUDIOBOOK,
            MediaType.READIUM_AUDIOBOOK_MANIFEST,
            MediaType.READIUM_WEBPUB,
            MediaType.READIUM_WEBPUB_MANIFEST,
            MediaType.LCP_PROTECTED_AUDIOBOOK,
            MediaType.LCP_PROTECTED_PDF,
            MediaType.ZAB,
        )
    }

    /**
     * The next book starts only when the previous one calls back. For example, with [A, B] where A
     * fails and B succeeds, the recursion ends with successCount 1, so the finished event is
     * posted and the "added" toast shown.
     */
    private fun importNextBook(
        books: List<ImportBook>,
        successCount: Int = 0
    ) {
        val book = books.firstOrNull() ?: run {
            EventBus.getDefault().post(ImportBookFinishedEvent(true))
            if (successCount > 0) {
                ToastHelper.showLong(mContext, mContext.getString(R.string.publication_added))
            }
            return
        }
        val callback: ((Boolean) -> Unit) = { success ->
            if (book.deleteSourceFile) {
                File(book.href).delete()
            }
            importNextBook(books.drop(1), successCount + if (success) 1 else 0)
        }

        when(book.type) {
            ImportBook.Type.OPDS -> importOpdsBook(book, callback)
            ImportBook.Type.FILE -> importFileBook(book, callback)

            else -> {
                //ignore
            }
        }
    }

    private fun importFileBook(
        book: ImportBook,
        callback: ((Boolean) -> Unit)
    ){
        launch {
            if (!supportedMediaTypes.contains(book.mediaType)) {
                ToastHelper.showLong(mContext, mContext.getString(R.string.invalid_publication))
                callback(false)
                return@launch
            }

            // A publication already attached to the book is reused. Otherwise the asset is opened,
            // and any failure is reported as a failed import.
            val publication = book.publication ?: ReadiumService.getInstance(mContext)
                .open(book.asset, false).getOrElse {
                    Timber.e(it)
                    ToastHelper.showLong(mContext, mContext.getString(R.string.book_import_failed))
                    callback(false)
                    return@launch
                }

            try {
                val bookWithPublication = book.copy(
                    publication = publication
                )
                // Without a metadata identifier, the book's href is used as the duplicate key.
                val identifier = publication.metadata.identifier ?: bookWithPublication.href
                val publicationExists = CantookDatabase.getDatabase(mContext)
                    .publicationDao().existsByIdentifier(identifier)

                if (publicationExists) {
                    // The dialog is built on the current activity when there is one, falling back
                    // to the shared context.
                    val context: Context = DeApplication.instance.currentActivity ?: mContext
                    MaterialDialog(context)
                        .message(text = mContext.getString(R.string.publication_already_exists))
                        .positiveButton(R.string.add_anyways) {
                            // "Add anyways" imports with the same callback; cancel reports
                            // failure, so either way the chain moves on.
                            importPresenter.importBookFromSdcard(mContext, bookWithPublication, callback)
                        }
                        .negativeButton(R.string.cancel) {
                            it.dismiss()
                            callback(false)
                        }
                        .show()

                    return@launch
                }

                importPresenter.importBookFromSdcard(mContext, bookWithPublication, callback)
            }catch (e: Exception){
                e.printStackTrace()
                callback(false)
            }

        }
    }

    private fun importOpdsBook(
        book: ImportBook,
        callback: ((Boolean) -> Unit)
    ){
        launch {
            if (book.mediaType !in supportedMediaTypes) {
                ToastHelper.showLong(mContext, mContext.getString(R.string.invalid_publication))
                callback(false)
                return@launch
            }

            // The duplicate check only runs when a publication with a non-empty identifier is
            // attached; otherwise the entry is imported directly.
            val identifier = (book.publication)?.metadata?.identifier
            if(identifier.isNullOrEmpty()) {
                importPresenter.importBookFromOpds(mContext, book, callback)
                return@launch
            }

            //check identifier existed or not
            val publicationExists = CantookDatabase.getDatabase(mContext)
                .publicationDao().existsByIdentifier(identifier)

            if (publicationExists) {
                val activity = DeApplication.instance.currentActivity
                // With no activity to show the dialog on, a duplicate counts as a failure and is
                // not imported.
                if(activity == null) {
                    callback(false)
                    return@launch
                }

                MaterialDialog(activity)
                    .message(text = mContext.getString(R.string.publication_already_exists))
                    .positiveButton(R.string.add_anyways) {
                        importPresenter.importBookFromOpds(mContext, book, callback)
                    }
                    .negativeButton(R.string.cancel) {
                        it.dismiss()
                        callback(false)
                    }
                    .show()
            }else {
                importPresenter.importBookFromOpds(mContext, book, callback)
            }
        }
    }

    /**
     * Turns a configured publication into a FILE import backed by a temporary local copy, or
     * returns null when that copy or its media type cannot be had.
     */
    private suspend fun createImportBookFromPreloadedPublicationJson(publicationBean: com.lanredor.android.bean.config.Publication): ImportBook? {
        var href = publicationBean.href

        if (!URLUtil.isNetworkUrl(href)) {
            //android asset file
            withContext(Dispatchers.IO) {
                // The asset is copied into a temporary file so the source can be deleted after
                // import. If the copy fails, href keeps the asset URL and media-type detection
                // runs on that.
                href = "file:///android_asset/publications/$href"
                val extension = File(href).extension
                val newFile = FileStorage(mContext).createTempFile(extension)
                Logger.logInfo("file path=====" + newFile.absoluteFile)
                val exists = newFile.exists() || newFile.createNewFile()
                if (exists) {
                    if (newFile.isFile && newFile.canWrite()) {
                        try {
                            IOUtilities.copyAsset(mContext, href, newFile)
                            href = newFile.absolutePath
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

        } else {
            //http file
            val url = href

            val extension = url.substringAfterLast(".")

            val newFile = FileStorage(mContext).createTempFile(extension)

            val client = HttpClient.createHttpClient(mContext, true)

            val result = client.download(
                context = mContext,
                request = HttpRequest(url),
                destination = newFile
            ).map { it.file.absolutePath }

            if (result.isFailure) {
                val exception = result.exceptionOrNull()!!
                withContext(Dispatchers.Main) {
                    ToastHelper.showLong(mContext, exception.getUserMessage(mContext))
                }
            }

            // A failed download has already been reported by toast, so the publication is just
            // skipped.
            href = result.getOrNull() ?: return null
        }

        // The media type is derived from the local file; when it cannot be determined, the
        // publication is skipped.
        val mediaType = MediaType.ofFile(href) ?: return null
        return ImportBook(
            type = ImportBook.Type.FILE,
            href = href,
            mediaType = mediaType,
            deleteSourceFile = true,
            sample = publicationBean.sample,
        )
    }

}
