/*
 * Downloads audiobook resources with ExoPlayer into the same SimpleCache that the player reads.
 * The companion creates one database provider and one cache through getOrInit, and
 * AudiobookService and the download manager both reuse them. This matters because ExoPlayer allows
 * only one SimpleCache per directory. Downloads go through a Readium HttpClient and run only on
 * unmetered networks. A PlatformScheduler job restarts the service when conditions allow, and a
 * progress notification is shown while it runs in the foreground.
 */
package com.lanredor.android.utils.media

import android.app.Notification
import android.content.Context
import android.net.Uri
import android.webkit.URLUtil
import com.lanredor.android.R
import com.lanredor.android.utils.FileStorage
import com.lanredor.android.utils.getOrInit
import com.lanredor.android.utils.extensions.readium.createHttpClient
import com.lanredor.android.utils.media.HttpClientDataSource.HttpClientDataSourceFactory
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.PlatformScheduler
import com.google.android.exoplayer2.scheduler.Requirements
import com.google.android.exoplayer2.scheduler.Scheduler
import com.google.android.exoplayer2.ui.DownloadNotificationHelper
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.readium.r2.shared.util.http.HttpClient

class MediaDownloadService : DownloadService(
    /* foregroundNotificationId = */ 41935,
    /* foregroundNotificationUpdateInterval = */
    DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
    /* channelId = */ CHANNEL_ID,
    /* channelNameResourceId = */ R.string.media_download_service_name,
    /* channelDescriptionResourceId = */ 0
) {
    private val notificationHelper by lazy {
        DownloadNotificationHelper(this, CHANNEL_ID)
    }

    /**
     * Uses the shared provider and cache, so finished bytes land where ExoMediaPlayer looks first.
     */
    override fun getDownloadManager(): DownloadManager {
        val databaseProvider = databaseProviderOf(context = this)
        val cache = createCache(context = this)
        val upstreamFactory = HttpClientDataSourceFactory(HttpClient.createHttpClient(context = this))
        // The pool has four threads, while at most three downloads run at once.
        val executor = Executors.newFixedThreadPool(4)

        val downloadManager = DownloadManager(this, databaseProvider, cache, upstreamFactory, executor)

        downloadManager.maxParallelDownloads = 3
        // Downloads on mobile data stay queued until an unmetered network such as Wi-Fi is
        // available.
        downloadManager.requirements = Requirements(Requirements.NETWORK_UNMETERED)

        return downloadManager
    }

    override fun getForegroundNotification(downloads: MutableList<Download>): Notification {
        // Builds the notification with no content intent and no message, only the progress of the
        // current downloads.
        return notificationHelper.buildProgressNotification(
            this,
            R.drawable.ic_download,
            null,
            null,
            downloads
        )
    }

    override fun getScheduler(): Scheduler {
        // Lets the platform job scheduler restart the service once the download requirements are
        // met.
        return PlatformScheduler(this, JOB_ID)
    }

    companion object{
        private const val CHANNEL_ID = "com.lanredor.android.media.download"
        private const val JOB_ID = 41936

        /**
         * Both stay null until first requested, then hold one instance for the rest of the
         * process.
         */
        private var databaseProvider: ExoDatabaseProvider? = null
        private var cache: Cache? = null

        /**
         * Fills databaseProvider through getOrInit, passing the companion object together with the
         * factory.
         */
        private fun databaseProviderOf(context: Context): ExoDatabaseProvider =
            ::databaseProvider.getOrInit(this) { ExoDatabaseProvider(context) }

        fun createCache(context: Context): Cache =
            ::cache.getOrInit(this) {
                // Blocks the calling thread while the cache directory is created. This call is
                // reached from onCreatePlayer and getDownloadManager.
                val directory = runBlocking {
                    FileStorage(context).createWritableCacheDirectoryWithName("media")
                }
                // The limit is 256 * 1024 * 1000 = 262,144,000 bytes. Least recently used spans
                // are evicted beyond that.
                val evictor = LeastRecentlyUsedCacheEvictor(256 * 1024 * 1000L)
                val databaseProvider = databaseProviderOf(context)

                SimpleCache(directory, evictor, databaseProvider)
            }

        fun enqueueDownload(context: Context, uri: Uri) {
            // Only http and https URLs are queued; local files and other schemes return here.
            if (!URLUtil.isNetworkUrl(uri.toString())) {
                return
            }
            // The URI string is the download id, so queuing the same href again refers to the same
            // download.
            val downloadRequest = DownloadRequest.Builder(uri.toString(), uri).build()
            val downloadService = MediaDownloadService::class.java
            // The final false starts the service without requesting foreground mode.
            sendAddDownload(context, downloadService, downloadRequest, false)
        }
    }
}
