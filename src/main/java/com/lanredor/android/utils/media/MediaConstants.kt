/*
 * Holds media constants: a disabled cache flag, a 250 MiB cache size (262,144,000 bytes), and
 * download notification identifiers.
 */
package com.lanredor.android.utils.media

private const val CACHE_ENABLED = false
private const val CACHE_SIZE_BYTES: Long = 250 * 1024 * 1024 // In Bytes
private const val DOWNLOAD_CHANNEL_ID = "com.lanredor.android.media.download"
private const val NOTIFICATION_ID = 41935
