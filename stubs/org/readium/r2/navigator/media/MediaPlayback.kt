// Stand-in for Readium's org.readium.r2.navigator.media.MediaPlayback (not served by any registry
// here): the playback state a player screen shows.
package org.readium.r2.navigator.media

import kotlin.time.Duration

data class MediaPlayback(val isPlaying: Boolean, val rate: Double, val timeline: Timeline) {
    /** Position, duration and buffered length within the current resource. */
    data class Timeline(val position: Duration, val duration: Duration?, val buffered: Duration?)
}
