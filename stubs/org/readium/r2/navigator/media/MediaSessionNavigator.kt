// Stand-in for Readium's org.readium.r2.navigator.media.MediaSessionNavigator (not served by any
// registry here): the navigator of an audiobook. Nothing is decoded or played: play, pause, seek,
// skip and rate change the playback state, and while "playing" the position runs on with the clock
// at the playback rate across the reading order. Each change is published on the media session and
// reported to the running MediaService.
package org.readium.r2.navigator.media

import android.os.SystemClock
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.indexOfFirstWithHref
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class MediaSessionNavigator internal constructor(
    val publication: Publication,
    val publicationId: String,
    private val session: MediaSessionCompat,
    initialLocator: Locator?,
    private val onStopped: (MediaSessionNavigator) -> Unit
) {
    val controller: MediaControllerCompat get() = session.controller

    internal var player: MediaPlayer? = null
        set(value) {
            field = value
            value?.let { playbackRate = it.playbackRate.toDouble() }
        }

    private val readingOrder = publication.readingOrder
    private var index = 0
    private var position = Duration.ZERO

    var isPlaying = false
        private set

    var playbackRate: Double = 1.0
        set(value) {
            field = value
            player?.playbackRate = value.toFloat()
            publish()
        }

    private val _playback = MutableStateFlow(playback())
    val playback: Flow<MediaPlayback> get() = _playback

    private val _currentLocator = MutableStateFlow(locator())
    val currentLocator: StateFlow<Locator> get() = _currentLocator

    private val scope = MainScope()
    private var ticker: Job? = null

    init {
        initialLocator?.let { go(it) }
    }

    private fun durationOf(i: Int): Duration? =
        readingOrder.getOrNull(i)?.duration?.takeIf { it > 0 }?.toDuration(DurationUnit.SECONDS)

    fun play() {
        if (isPlaying) return
        isPlaying = true
        ticker = scope.launch {
            var last = SystemClock.elapsedRealtime()
            while (isActive) {
                delay(1000)
                val now = SystemClock.elapsedRealtime()
                moveTo(index, position + ((now - last) * playbackRate).toLong().toDuration(DurationUnit.MILLISECONDS))
                last = now
            }
        }
        publish()
    }

    fun pause() {
        isPlaying = false
        ticker?.cancel()
        publish()
    }

    fun playPause() = if (isPlaying) pause() else play()

    fun stop() {
        pause()
        onStopped(this)
    }

    fun seekTo(position: Duration) = moveTo(index, position)

    fun go(locator: Locator): Boolean {
        val i = readingOrder.indexOfFirstWithHref(locator.href) ?: return false
        val seconds = locator.locations.fragments.firstNotNullOfOrNull {
            it.removePrefix("t=").takeIf { t -> t != it }?.toDoubleOrNull()
        } ?: durationOf(i)?.let { d -> (locator.locations.progression ?: 0.0) * d.toDouble(DurationUnit.SECONDS) } ?: 0.0
        moveTo(i, seconds.toDuration(DurationUnit.SECONDS))
        return true
    }

    fun goForward(): Boolean {
        moveTo(index, position + SKIP)
        return true
    }

    fun goBackward(): Boolean {
        moveTo(index, position - SKIP)
        return true
    }

    /** Moves to [target] in resource [i], carried over into the neighbouring resources; stops at either end. */
    private fun moveTo(i: Int, target: Duration) {
        var idx = i
        var pos = target
        while (pos.isNegative() && idx > 0) {
            pos += durationOf(idx - 1) ?: break
            idx--
        }
        while (true) {
            val d = durationOf(idx) ?: break
            if (pos < d) break
            if (idx == readingOrder.lastIndex) {
                pos = d
                isPlaying = false
                ticker?.cancel()
                break
            }
            pos -= d
            idx++
        }
        index = idx
        position = if (pos.isNegative()) Duration.ZERO else pos
        publish()
    }

    private fun playback(): MediaPlayback {
        val duration = durationOf(index)
        // Buffered is set to the resource's full duration here, so every resource shows as fully
        // buffered. Readium's navigator reports what its ExoPlayer has actually buffered.
        return MediaPlayback(isPlaying, playbackRate, MediaPlayback.Timeline(position, duration, duration))
    }

    private fun locator(): Locator {
        val link = readingOrder.getOrNull(index) ?: return Locator(href = "", type = "")
        val durations = readingOrder.indices.map { durationOf(it) }
        val total = durations.takeIf { d -> d.all { it != null } }?.fold(Duration.ZERO) { a, d -> a + d!! }
        val elapsed = durations.take(index).fold(Duration.ZERO) { a, d -> a + (d ?: Duration.ZERO) } + position
        return Locator(
            href = link.href,
            type = link.type ?: "",
            title = link.title,
            locations = Locator.Locations(
                fragments = listOf("t=${position.inWholeSeconds}"),
                progression = durationOf(index)?.let { position / it },
                totalProgression = total?.takeIf { it.isPositive() }?.let { elapsed / it }
            )
        )
    }

    private fun publish() {
        _playback.value = playback()
        session.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setState(
                    if (isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED,
                    position.inWholeMilliseconds,
                    playbackRate.toFloat()
                )
                .build()
        )
        val locator = locator()
        if (locator != _currentLocator.value) {
            _currentLocator.value = locator
            MediaService.running?.onCurrentLocatorChanged(publication, publicationId, locator)
        }
    }

    private companion object {
        val SKIP = 30.toDuration(DurationUnit.SECONDS)
    }
}
