/*
 * Implements the download presenter as a bridge between download code and the view. It builds one
 * DownloadListener whose callbacks each forward their event to the attached view. A download runs
 * by creating an HTTP client and calling its download extension with the DownloadInfo.
 */
package com.lanredor.android.presenter.impl

import android.content.Context
import com.lanredor.android.bean.DownloadInfo
import com.lanredor.android.download.listener.DownloadListener
import com.lanredor.android.presenter.DownloadContract.DownloadPresenter
import com.lanredor.android.presenter.DownloadContract.DownloadView
import com.lanredor.android.utils.extensions.readium.createHttpClient
import com.lanredor.android.utils.extensions.readium.download
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpException
import mvp.base.presenter.BasePresenterImpl

class DownloadPresenterImpl : BasePresenterImpl<DownloadView>(), DownloadPresenter {

    /**
     * Cached listener, created lazily by getDownloadListener. It is public and mutable, so
     * assigning it changes what later calls return.
     */
    var listener: DownloadListener? = null
    override fun getDownloadListener(): DownloadListener {
        // Built only once, so repeated calls return the same instance.
        if (listener == null) {
            listener = object : DownloadListener {
                // Each callback reads view when the event fires, so it reaches whichever view is
                // attached then and does nothing while view is null.
                override fun onDownloadStarted(downloadInfo: DownloadInfo) {
                    view?.onDownloadStarted(downloadInfo)
                }

                override fun onDownloadProgress(downloadInfo: DownloadInfo, progress: Double) {
                    view?.onDownloadProgress(downloadInfo, progress)
                }

                override fun onDownloadPaused(downloadInfo: DownloadInfo) {
                    view?.onDownloadPaused(downloadInfo)
                }

                override fun onDownloadCompleted(downloadInfo: DownloadInfo) {
                    view?.onDownloadCompleted(downloadInfo)
                }

                override fun onDownloadFailed(downloadInfo: DownloadInfo, error: HttpException) {
                    view?.onDownloadFailed(downloadInfo, error)
                }

                // The listener's onDownloadCanceled is mapped to the view's onDownloadCancelled.
                override fun onDownloadCanceled(downloadInfo: DownloadInfo) {
                    view?.onDownloadCancelled(downloadInfo)
                }

            }
        }
        // The assertion holds because the branch above assigns listener whenever it was null.
        return listener!!
    }

    override fun getLocalPath(context: Context, downloadUrl: String?): String? {
        return null
    }

    override fun startDownload(context: Context, downloadInfo: DownloadInfo) {
    }

    override fun cancelDownload(context: Context, downloadInfo: DownloadInfo) {
    }

    override suspend fun downloadFile(context: Context, downloadInfo: DownloadInfo) {
        // A new HttpClient is created on each call, so nothing is shared between downloads.
        val client: HttpClient = HttpClient.createHttpClient(context, true)
        // Exceptions from the client or the download are not caught here and reach the caller's
        // coroutine.
        client.download(context, downloadInfo)
    }

    override fun pauseDownload(context: Context, downloadInfo: DownloadInfo) {
    }
}
