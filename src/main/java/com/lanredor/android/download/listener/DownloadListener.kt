package com.lanredor.android.download.listener

import com.lanredor.android.bean.DownloadInfo
import org.readium.r2.shared.util.http.HttpException

/**
 * 下载器监听器
 */
interface DownloadListener {
    /** 下载开始 */
    fun onDownloadStarted(downloadInfo: DownloadInfo)
    /** 下载进度更新 */
    fun onDownloadProgress(downloadInfo: DownloadInfo, progress: Double)
    /** 下载暂停 */
    fun onDownloadPaused(downloadInfo: DownloadInfo)
    /** 下载完成 */
    fun onDownloadCompleted(downloadInfo: DownloadInfo)
    /** 下载失败 */
    fun onDownloadFailed(downloadInfo: DownloadInfo, error: HttpException)
    /** 下载取消 */
    fun onDownloadCanceled(downloadInfo: DownloadInfo)
}
