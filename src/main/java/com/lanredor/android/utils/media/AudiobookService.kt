/*
 * Runs audiobook playback as a Readium MediaService. It builds an ExoMediaPlayer on the shared
 * media cache at the saved playback speed, and it stores the position on every locator change.
 * When the resource changes, it queues that resource and the next one for download. Custom session
 * commands start or cancel a sleep timer, which posts a pause on a main-thread handler; onDestroy
 * removes any pending pause. Player stops go to a static rendezvous channel that observers read
 * through playerStoppedEvents().
 */
package com.lanredor.android.utils.media

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.support.v4.media.session.MediaSessionCompat
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.MainActivity
import com.lanredor.android.utils.AppPreferences
import com.lanredor.android.utils.ToastHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.readium.r2.navigator.media.ExoMediaPlayer
import org.readium.r2.navigator.media.MediaPlayer
import org.readium.r2.navigator.media.MediaService
import org.readium.r2.navigator.media.PendingMedia
import org.readium.r2.shared.fetcher.Resource
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.indexOfFirstWithHref
import timber.log.Timber
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

class AudiobookService : MediaService() {

    private val publicationDao by lazy {
        CantookDatabase.getDatabase(this).publicationDao()
    }

    /**
     * Holds the last href seen by onCurrentLocatorChanged. Downloads are queued only when the new
     * href differs from it, so frequent position updates inside one resource queue nothing.
     */
    private var currentHref: String? = null

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Runs on the main looper when the timer expires, and pauses through the media session's
     * transport controls rather than calling the player directly.
     */
    private val sleepTimerRunnable = Runnable {
        mediaSession.controller.transportControls.pause()
    }

    override fun onCreatePlayer(
        mediaSession: MediaSessionCompat,
        media: PendingMedia
    ): MediaPlayer {
        // Throws IllegalArgumentException before any player or cache is created.
        require(media.publication.readingOrder.isNotEmpty()) {
            "Tried to play an audiobook with an empty readingOrder"
        }
        val player = ExoMediaPlayer(
            context = this,
            mediaSession = mediaSession,
            media = media,
            cache = MediaDownloadService.createCache(this),
        )
        // Falls back to normal speed (1f) when no speed has been stored.
        val speed = AppPreferences.getInstance(this).getFloat("playback_speed", 1f)
        player.playbackRate = speed

        return player
    }

    override fun getNavigatorActivityIntent(): PendingIntent? {
        // A MAIN/LAUNCHER intent, so the session's activity intent opens MainActivity.
        val launchIntent = Intent(this, MainActivity::class.java).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
            action = Intent.ACTION_MAIN
        }
        return PendingIntent.getActivity(this, 0, launchIntent, 0)
    }

    override fun onCommand(command: String, args: Bundle?, cb: ResultReceiver?): Boolean {
        when (command) {
            "com.lanredor.android.AudiobookService.COMMAND_START_SLEEP_TIMER" -> {
                // The value is the millisecond delay that SleepTimer.kt puts under "duration".
                // When args is null the duration is null and no timer starts.
                val duration = args
                    ?.getLong("duration", -1)
                    ?.milliseconds
                if (duration?.isFinite() == true) {
                    startSleepTimer(duration)
                }
                // The command counts as handled even when no timer was started.
                return true
            }
            "com.lanredor.android.AudiobookService.COMMAND_CANCEL_SLEEP_TIMER" -> {
                cancelSleepTimer()
                return true
            }
        }
        // Any other command goes to MediaService's default handling.
        return super.onCommand(command, args, cb)
    }

    private fun startSleepTimer(duration: Duration) {
        Timber.i("Starting sleep timer with $duration")
        // Drops any pending pause first, so only one timer is active. For example, starting 30
        // minutes and then 10 minutes pauses once, at 10 minutes.
        handler.removeCallbacks(sleepTimerRunnable)
        handler.postDelayed(sleepTimerRunnable, duration.inWholeMilliseconds)
    }

    private fun cancelSleepTimer() {
        Timber.i("Cancelling sleep timer")
        handler.removeCallbacks(sleepTimerRunnable)
    }

    override fun onDestroy() {
        // Stops a pending pause from firing after the service is gone.
        handler.removeCallbacks(sleepTimerRunnable)
        super.onDestroy()
    }

    override fun onResourceLoadFailed(link: Link, error: Resource.Exception) {
        ToastHelper.showLong(this, error.getUserMessage(this))
    }

    override fun onPlayerStopped() {
        // On a rendezvous channel, offer succeeds only while a collector is waiting. Otherwise the
        // event is dropped, not buffered.
        playerStoppedChannel.offer(Unit)
    }

    override fun onCurrentLocatorChanged(
        publication: Publication,
        publicationId: String,
        locator: Locator
    ) {
        // Runs in the service's own coroutine scope, so the database write does not block the
        // callback.
        launch {
            // A non-numeric id skips saving the position, but downloads are still queued.
            publicationId.toIntOrNull()?.also { id ->
                publicationDao.setCurrentLocation(id, locator)
            }
            // Example: repeated locators in chapter1 trigger one download round. Moving to
            // chapter2 queues chapter2 and chapter3.
            if (currentHref != locator.href) {
                currentHref = locator.href
                downloadNearbyLinks(publication, locator.href)
            }
        }
    }

    override suspend fun coverOfPublication(publication: Publication, publicationId: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            // Ids that are not numeric have no stored cover, as when saving the location.
            val book = publicationId.toIntOrNull()?.let { id -> publicationDao.getById(id) }
            // Returns null when the book is missing, has no cover path, or decoding fails or
            // throws.
            return@withContext book?.cover?.let { coverPath: String ->
                try {
                    BitmapFactory.decodeFile(coverPath)
                } catch (e: Exception) {
                    null
                }
            }
        }
    }

    // Enqueues the given resource and the next one in the reading order for download.
    private fun downloadNearbyLinks(publication: Publication, href: String) {
        // Both hrefs pass through Uri.parse. MediaDownloadService.enqueueDownload ignores anything
        // that is not an http(s) URL.
        val enqueueDownload = { href_: String ->
            MediaDownloadService.enqueueDownload(this, Uri.parse(href_))
        }
        enqueueDownload(href)

        val index = publication.readingOrder.indexOfFirstWithHref(href)
        // If the href is not in the reading order, only that href is queued. For the last item,
        // getOrNull finds no next link.
        if (index != null) {
            publication.readingOrder.getOrNull(index + 1)?.href?.also { nextHref ->
                enqueueDownload(nextHref)
            }
        }
    }

    companion object {
        /**
         * Lives in the companion, so it is shared across service instances and outlives any one of
         * them.
         */
        private val playerStoppedChannel = Channel<Unit>(Channel.RENDEZVOUS)
        /**
         * Backed by receiveAsFlow, so each event reaches only one collector, even when several
         * collect.
         */
        fun playerStoppedEvents(): Flow<Unit> = playerStoppedChannel.receiveAsFlow()
    }
}
