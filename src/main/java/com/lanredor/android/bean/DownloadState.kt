/*
 * Lists the five states a download can take: start, downloading, pause, error and finish.
 */
package com.lanredor.android.bean

enum class DownloadState {
    START, DOWNLOADING, PAUSE, ERROR, FINISH
}
