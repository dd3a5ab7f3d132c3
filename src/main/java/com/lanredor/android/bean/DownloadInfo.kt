package com.lanredor.android.bean

import com.lanredor.android.download.listener.DownloadListener

/**
 * One download: where it comes from, the file it is written to and who hears about its progress.
 */
class DownloadInfo {
    var id: Int = 0
    var downloadUrl: String = ""
    var filePath: String = ""
    var progressListener: DownloadListener? = null
}
