/*
 * Declares the download presenter and view. The presenter starts, pauses, cancels and runs
 * downloads of a DownloadInfo and hands out a DownloadListener. The view receives the started,
 * progress, paused, completed, failed and cancelled events for that item.
 */
package com.lanredor.android.presenter

import app.book.contract.BaseView
import android.content.Context
import com.lanredor.android.bean.DownloadInfo
import com.lanredor.android.download.listener.DownloadListener
import org.readium.r2.shared.util.http.HttpException

interface DownloadContract {
    interface DownloadPresenter {
        /**
         * Download code calls this listener, and the implementation forwards each of its events to
         * the matching view method.
         */
        fun getDownloadListener(): DownloadListener
        fun startDownload(context: Context, downloadInfo: DownloadInfo)
        fun pauseDownload(context: Context, downloadInfo: DownloadInfo)
        fun cancelDownload(context: Context, downloadInfo: DownloadInfo)
        /**
         * Unlike the other three control methods this one suspends, so the transfer runs inside
         * the caller's coroutine.
         */
        suspend fun downloadFile(context: Context, downloadInfo: DownloadInfo)
        /**
         * Nullable both ways: a null URL is accepted, and a null result means no local path is
         * known.
         */
        fun getLocalPath(context: Context, downloadUrl: String?): String?
    }

    interface DownloadView : BaseView {
        fun onDownloadStarted(downloadInfo: DownloadInfo)
        fun onDownloadProgress(downloadInfo: DownloadInfo, progress: Double)
        fun onDownloadPaused(downloadInfo: DownloadInfo)
        fun onDownloadCompleted(downloadInfo: DownloadInfo)
        fun onDownloadFailed(downloadInfo: DownloadInfo, error: HttpException)
        fun onDownloadCancelled(downloadInfo: DownloadInfo)
    }
}
