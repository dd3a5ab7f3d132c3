/*
 * Tracks publication downloads through one shared instance and reports their progress to the rest
 * of the app over EventBus. `download` gives each transfer an id, creates a temp file and stores a
 * `DownloadModel` in `mDownloadMap`, then either hands the `DownloadInfo` to the presenter or
 * completes at once from an existing local copy. The presenter calls back through the
 * `DownloadView` methods, which look up the model by id, post it with new progress and drop it
 * when the transfer pauses, cancels, fails or completes. LCP licence downloads skip the presenter
 * and use an HTTP client in a coroutine, but share the same id counter and map. `initController`
 * has to run before `download` for any transfer to start, and before `release`.
 */
package com.lanredor.android.utils

import android.Manifest
import android.content.Context
import android.text.TextUtils
import android.webkit.URLUtil

import androidx.fragment.app.Fragment

import com.lanredor.android.R
import com.lanredor.android.bean.DownloadInfo
import com.lanredor.android.bean.DownloadModel
import com.lanredor.android.bean.ImportBook
import com.lanredor.android.bean.event.ImportBookEvent
import com.lanredor.android.bean.event.LCPBookImportEvent
import com.lanredor.android.bean.event.PublicationDownloadStartEvent
import com.lanredor.android.presenter.impl.DownloadPresenterImpl
import com.lanredor.android.presenter.DownloadContract.DownloadView
import com.lanredor.android.utils.extensions.readium.createHttpClient
import com.lanredor.android.utils.extensions.readium.download
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import kotlin.coroutines.CoroutineContext
import mvp.base.view.contract.LifecycleAware
import mvp.base.view.contract.StateListener

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.runOnUiThread
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.http.HttpRequest
import org.readium.r2.shared.util.mediatype.MediaType
import timber.log.Timber

class FileDownloadUtilities : DownloadView, LifecycleAware, StateListener, CoroutineScope {
    /**
     * Shared id source for both download paths, so the first id is 0 and ids from plain and LCP
     * downloads never clash within one instance.
     */
    var nextId = 0
    /**
     * These counters change in the callbacks and in the LCP path, and `updateState` is called
     * after each change.
     */
    var failureCount = 0
    var startedCount = 0
    var completedCount = 0
    var controller: DownloadPresenterImpl? = null
    /**
     * `coroutineContext` delegates to this main-dispatcher scope, so `launch` in `download` and
     * `downloadAndImportLCPFile` runs its block on the main thread.
     */
    private val scope = MainScope()
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext
    val disposables = CompositeDisposable()
    val mMaxDownloads = 5
    /**
     * Keyed by download id in insertion order; an entry lives from the start of a download until a
     * terminal callback or the end of the LCP coroutine removes it.
     */
    val mDownloadMap = LinkedHashMap<Int, DownloadModel>()

    /**
     * A linear scan that needs both title and identifier to match; both-null values compare equal
     * through Kotlin's nullable `equals`. The loop never breaks, so with duplicates the last match
     * in insertion order wins, and an empty map gives null.
     */
    fun findDownloadModel(publication: Publication): DownloadModel? {
        Logger.logInfo("identifier----" + publication.metadata.identifier)
        Logger.logInfo("title----" + publication.metadata.title)
        Logger.logInfo("mDownloadMap.size----" + mDownloadMap.size)

        var downloadModel: DownloadModel? = null
        for (entry in mDownloadMap.entries) {
            val identifier = entry.value.publication?.metadata?.identifier
            val title = entry.value.publication?.metadata?.title
            Logger.logInfo("identifier====" + identifier)
            Logger.logInfo("title====" + title)
            if (title.equals(publication.metadata.title)
                    && identifier.equals(publication.metadata.identifier)) {
                downloadModel = entry.value
            }
        }
        return downloadModel
    }

    companion object {
        private var instance: FileDownloadUtilities? = null
        /**
         * Replaced on every `getInstance` call, so all methods use whichever context was passed
         * most recently.
         */
        private lateinit var mContext: Context

        /**
         * The first call creates the instance; later calls reuse it but still overwrite
         * `mContext`.
         */
        fun getInstance(context: Context): FileDownloadUtilities {
            mContext = context
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = FileDownloadUtilities()
                    }
                }
            }
            return instance!!
        }
    }

    // Called whenever the download counters change; currently does nothing.
    fun updateState() {
    }

    override fun setState(state: Int) {

    }

    /**
     * Without this, `controller` stays null: `download` then gets no listener and no local path,
     * so `downloadFile` is never called and the map entry stays.
     */
    fun initController() {
        controller = DownloadPresenterImpl()
        controller!!.subscribe(this)
    }

    /**
     * `controller!!` throws if `initController` was never called.
     */
    fun release() {
        disposables.clear()
        controller!!.unsubscribe()
    }

    override fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /**
     * Pause only forgets the id and posts no event, unlike failure and completion.
     */
    override fun onDownloadPaused(downloadInfo: DownloadInfo) {
        Logger.logInfo("id=" + downloadInfo.id + "---onPaused")
        if (mDownloadMap[downloadInfo.id] != null) {
            mDownloadMap.remove(downloadInfo.id)
        }
    }

    /**
     * Progress for ids already removed, for example after a pause, is ignored.
     */
    override fun onDownloadProgress(downloadInfo: DownloadInfo, progress: Double) {
        val downloadInfoModel = mDownloadMap[downloadInfo.id]
        if (downloadInfoModel != null) {
            downloadInfoModel.progress = progress
            EventBus.getDefault().post(downloadInfoModel)
        }
    }

    override fun onDownloadCancelled(downloadInfo: DownloadInfo) {
        Logger.logInfo("id=" + downloadInfo.id + "---onCancel")
        if (mDownloadMap[downloadInfo.id] != null) {
            mDownloadMap.remove(downloadInfo.id)
        }
    }

    override fun onDownloadStarted(downloadInfo: DownloadInfo) {
        val downloadInfoModel = mDownloadMap[downloadInfo.id]
        if (downloadInfoModel != null) {
            // The publication may be null when `download` was called without one.
            EventBus.getDefault().post(PublicationDownloadStartEvent(downloadInfoModel.publication))
        }
    }

    override fun onDownloadFailed(downloadInfo: DownloadInfo, error: HttpException) {
        Logger.logInfo("id=" + downloadInfo.id + "---onFailed=" + error)
        // `runOnUiThread` posts the toast to the main thread whatever thread delivered the
        // callback.
        mContext.runOnUiThread {
            ToastHelper.showLong(mContext,
                    mContext.getString(R.string.download_failed) + ": " + error.getUserMessage(mContext))
        }
        // The failure is counted even when the id is no longer in the map.
        failureCount++
        updateState()
        val downloadInfoModel = mDownloadMap[downloadInfo.id]
        if (downloadInfoModel != null) { // 设置progress为-1，让item的loading消失
            downloadInfoModel.progress = -1.0
            EventBus.getDefault().post(downloadInfoModel)
            mDownloadMap.remove(downloadInfo.id)
        }
    }

    /**
     * Reached from the presenter, or directly from `download` when a local copy already exists.
     */
    override fun onDownloadCompleted(downloadInfo: DownloadInfo) {
        completedCount++
        updateState()
        val downloadInfoModel = mDownloadMap[downloadInfo.id]
        if (downloadInfoModel != null) {
            // An entry link found among the publication's links takes precedence over the
            // downloaded link in the import event.
            val entryLink = downloadInfoModel.publication?.let {
                OPDSUtilities.getInstance(mContext).findEntryLink(it.links)
            }
            // `runBlocking` blocks the calling thread while the file's media type is sniffed,
            // using the link's declared type as a hint.
            val mediaType = runBlocking {
                MediaType.ofFile(downloadInfo.filePath, downloadInfoModel.link?.mediaType?.toString())
            }
            // An unknown media type posts no import, but the model is still marked 1.0 and
            // removed.
            if (mediaType != null) {
                // Audiobook manifests import as FILE and everything else as OPDS; the sample flag
                // is false when the model has no link.
                EventBus.getDefault().post(ImportBookEvent(ImportBook(
                        if (mediaType == MediaType.READIUM_AUDIOBOOK_MANIFEST) ImportBook.Type.FILE else ImportBook.Type.OPDS,
                        downloadInfo.filePath, mediaType, true, null,
                        downloadInfoModel.link?.let { OPDSUtilities.getInstance(mContext).isSample(it) } ?: false,
                        entryLink ?: downloadInfoModel.link, downloadInfoModel.publication)))
            }
            downloadInfoModel.progress = 1.0
            EventBus.getDefault().post(downloadInfoModel)
            mDownloadMap.remove(downloadInfo.id)
        }
    }

    fun requestPermissionAndDownload(link: Link, publication: Publication?, fragment: Fragment) {
        // Returns silently if the fragment is not attached; a denied permission only shows a
        // toast.
        val activity = fragment.activity ?: return
        RxPermissions(fragment)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { b ->
                    if (b) {
                        download(link, publication)
                    } else {
                        ToastHelper.showShort(activity,
                                activity.getString(R.string.open_storage_permisson_tips))
                    }
                }
    }

    fun download(link: Link, publication: Publication?) {
        // The body runs later on the main thread, so `nextId` and `startedCount` do not change
        // before `download` returns.
        launch {
            startedCount++
            val downloadInfo = DownloadInfo()
            downloadInfo.id = nextId++
            downloadInfo.downloadUrl = link.href
            val fileStorage = FileStorage(mContext)
            // Suffix choice: "json" for audiobook manifests, "audiobook" for other audiobooks,
            // otherwise `createTempFile`'s default.
            if (OPDSUtilities.getInstance(mContext).isAudiobookManifest(link)) {
                downloadInfo.filePath = fileStorage.createTempFile("json").absolutePath
            } else if (OPDSUtilities.getInstance(mContext).isAudiobook(link)) {
                downloadInfo.filePath = fileStorage.createTempFile("audiobook").absolutePath
            } else {
                downloadInfo.filePath = fileStorage.createTempFile().absolutePath
            }
            downloadInfo.progressListener = controller?.getDownloadListener()

            val downloadModel = DownloadModel()
            downloadModel.link = link
            downloadModel.publication = publication
            // Registered before the transfer starts so the first presenter callback can find the
            // model.
            mDownloadMap[downloadInfo.id] = downloadModel

            val localPath = controller?.getLocalPath(mContext, link.href)
            // A non-empty local path skips the network and completes straight away, replacing the
            // temp path with the existing file.
            if (TextUtils.isEmpty(localPath)) {
                controller?.downloadFile(mContext, downloadInfo)
            } else {
                downloadInfo.filePath = localPath!!
                onDownloadCompleted(downloadInfo)
            }
            updateState()
        }
    }

    // Downloads the LCPL file and posts it for import.
    fun downloadAndImportLCPFile(context: Context, url: String, hashedPasshprase: String?,
                                 publicationLoadAndHoldListener: UrlHandler.PublicationLoadAndHoldListener?, publication: Publication?, sourcelink: Link?) {
        val file = FileStorage(mContext).createTempFile("lcpl")
        // Only network URLs as judged by `URLUtil.isNetworkUrl` pass; others throw before an id is
        // taken or the map is touched.
        if (!URLUtil.isNetworkUrl(url)) {
            throw IllegalArgumentException("Not a network LCPL URL: $url")
        }
        // The map entry and start event are set up on the caller's thread, before the coroutine
        // runs.
        val downloadId = nextId++
        startedCount++
        val downloadModel = DownloadModel()
        downloadModel.publication = publication
        mDownloadMap[downloadId] = downloadModel
        // The listener first gets 0.0 with the temp file path, then each progress value from the
        // client.
        publicationLoadAndHoldListener?.onLcpProgress(0.0, file.absolutePath)
        EventBus.getDefault().post(PublicationDownloadStartEvent(downloadModel.publication))
        launch {
            val client = HttpClient.createHttpClient(context, true)
            val result = client.download(context, HttpRequest(url), file) { progress ->
                publicationLoadAndHoldListener?.onLcpProgress(progress, file.absolutePath)
            }
            // The listener gets the returned file's path, while the import event carries the
            // original temp `file`.
            if (result.isSuccess) {
                val download = result.getOrThrow()
                completedCount++
                publicationLoadAndHoldListener?.onLcpProgress(1.0, download.file.absolutePath)
                EventBus.getDefault().post(LCPBookImportEvent(file, hashedPasshprase, sourcelink, downloadModel.publication))
            }
            // `this` inside the `runOnUiThread` block is the context, which `getUserMessage` uses.
            if (result.isFailure) {
                val e = result.exceptionOrNull()!!
                Timber.e(e)
                failureCount++
                context.runOnUiThread {
                    ToastHelper.showLong(context,
                            context.getString(R.string.download_failed) + ": " + e.getUserMessage(this))
                }
            }
            // The entry is removed on both outcomes; no `DownloadModel` progress is posted on this
            // path.
            updateState()
            mDownloadMap.remove(downloadId)
        }
    }
}
