package com.lanredor.android.bean.event

import org.readium.r2.shared.publication.Publication

// Event raised when the download of a publication starts
// 出版物のダウンロードが開始された際に発生
data class PublicationDownloadStartEvent(
    var publication: Publication? = null
)
