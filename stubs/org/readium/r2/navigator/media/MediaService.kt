// Stand-in for Readium's org.readium.r2.navigator.media.MediaService (not served by any registry
// here): the audiobook service. Its Connection holds the one media session of the process and the
// current MediaSessionNavigator; the running service, if any, is asked for a player and for the
// cover, and is told of locator changes, stops and session commands. Nothing is played.
package org.readium.r2.navigator.media

import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.os.Bundle
import android.os.IBinder
import android.os.ResultReceiver
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.readium.r2.shared.fetcher.Resource
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.cover
import kotlin.time.DurationUnit
import kotlin.time.toDuration

open class MediaService : Service(), CoroutineScope by MainScope() {

    protected val mediaSession: MediaSessionCompat get() = connection(this).session

    open fun onCreatePlayer(mediaSession: MediaSessionCompat, media: PendingMedia): MediaPlayer =
        ExoMediaPlayer(this, mediaSession, media)

    open fun getNavigatorActivityIntent(): PendingIntent? = null

    open fun onCommand(command: String, args: Bundle?, cb: ResultReceiver?): Boolean = false

    open fun onResourceLoadFailed(link: Link, error: Resource.Exception) {}

    open fun onPlayerStopped() {}

    open fun onCurrentLocatorChanged(publication: Publication, publicationId: String, locator: Locator) {}

    open suspend fun coverOfPublication(publication: Publication, publicationId: String): Bitmap? =
        publication.cover()

    /**
     * This gives null, so the binding made by connect starts the service through BIND_AUTO_CREATE
     * but never reaches onServiceConnected. Readium's MediaService is a MediaBrowserServiceCompat,
     * whose onBind returns its browser binder.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        running = this
        mediaSession.setSessionActivity(getNavigatorActivityIntent())
        connection(this).currentNavigator.value?.let { attach(it) }
    }

    override fun onDestroy() {
        if (running === this) running = null
        cancel()
        super.onDestroy()
    }

    internal fun attach(navigator: MediaSessionNavigator) {
        val publication = navigator.publication
        navigator.player = onCreatePlayer(
            mediaSession, PendingMedia(publication, navigator.publicationId, navigator.currentLocator.value)
        )
        launch {
            mediaSession.setMetadata(
                MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, publication.metadata.title)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, coverOfPublication(publication, navigator.publicationId))
                    .build()
            )
        }
    }

    class Connection internal constructor(context: Context) {
        private val _currentNavigator = MutableStateFlow<MediaSessionNavigator?>(null)
        val currentNavigator: StateFlow<MediaSessionNavigator?> get() = _currentNavigator

        internal val session by lazy {
            MediaSessionCompat(context, "MediaService").apply {
                setCallback(object : MediaSessionCompat.Callback() {
                    override fun onPlay() { _currentNavigator.value?.play() }
                    override fun onPause() { _currentNavigator.value?.pause() }
                    override fun onStop() { _currentNavigator.value?.stop() }
                    override fun onSeekTo(pos: Long) {
                        _currentNavigator.value?.seekTo(pos.toDuration(DurationUnit.MILLISECONDS))
                    }
                    override fun onCommand(command: String, extras: Bundle?, cb: ResultReceiver?) {
                        running?.onCommand(command, extras, cb)
                    }
                })
                isActive = true
            }
        }

        fun getNavigator(publication: Publication, publicationId: String, initialLocator: Locator?): MediaSessionNavigator {
            _currentNavigator.value?.let {
                if (it.publicationId == publicationId) return it
                it.stop()
            }
            return MediaSessionNavigator(publication, publicationId, session, initialLocator, ::onStopped).also {
                _currentNavigator.value = it
                running?.attach(it)
            }
        }

        private fun onStopped(navigator: MediaSessionNavigator) {
            if (_currentNavigator.value === navigator) _currentNavigator.value = null
            running?.onPlayerStopped()
        }
    }

    companion object {
        internal var running: MediaService? = null
        private var connection: Connection? = null
        private var bound = false

        private fun connection(context: Context): Connection =
            connection ?: Connection(context.applicationContext).also { connection = it }

        /** Starts [serviceClass] (bound for the life of the process) and returns the shared connection. */
        fun connect(context: Context, serviceClass: Class<*>): Connection {
            if (!bound) {
                bound = context.applicationContext.bindService(
                    Intent(context, serviceClass),
                    object : ServiceConnection {
                        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {}
                        override fun onServiceDisconnected(name: ComponentName?) {}
                    },
                    Context.BIND_AUTO_CREATE
                )
            }
            return connection(context)
        }
    }
}
