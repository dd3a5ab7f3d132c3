// Stand-in for Readium's org.readium.r2.navigator.media MediaPlayer, ExoMediaPlayer and
// PendingMedia (not served by any registry here): nothing is decoded or played. The player keeps the
// playback rate a MediaService sets on it, which the navigator of the media then plays at.
package org.readium.r2.navigator.media

import android.content.Context
import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.upstream.cache.Cache
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

interface MediaPlayer {
    var playbackRate: Float
}

class ExoMediaPlayer(
    context: Context,
    mediaSession: MediaSessionCompat,
    media: PendingMedia,
    cache: Cache? = null
) : MediaPlayer {
    override var playbackRate: Float = 1f
}

class PendingMedia(val publication: Publication, val publicationId: String, val locator: Locator)
