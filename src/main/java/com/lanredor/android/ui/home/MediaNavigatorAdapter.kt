/*
 * Shows a "currently playing" card for each media navigator, with cover, title, authors,
 * play/pause, back, forward and a seek bar that follows playback. Each bind observes the
 * navigator's playback flow as LiveData on the hosting context's lifecycle. It first removes
 * observers from the previous bind, so a recycled holder does not follow two navigators. While the
 * user drags the seek bar, isTracking stops playback updates from moving it. The cover is read
 * from a stored file path on the IO dispatcher. The item view's context is cast to LifecycleOwner
 * and must be one.
 */
package com.lanredor.android.ui.home

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.base2.AbstractViewBinder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.readium.r2.navigator.media.MediaSessionNavigator

import kotlin.time.ExperimentalTime
import kotlin.time.Duration.Companion.milliseconds

class MediaNavigatorAdapter :
    AbstractViewBinder<MediaSessionNavigator, MediaNavigatorAdapter.MediaNavigatorViewHolder>(R.layout.item_home_audio_play) {
    override fun areItemsTheSame(
        oldItem: MediaSessionNavigator,
        newItem: MediaSessionNavigator
    ): Boolean {
        // Cards are matched by publicationId.
        return oldItem.publicationId == newItem.publicationId
    }

    override fun areContentsTheSame(
        oldItem: MediaSessionNavigator,
        newItem: MediaSessionNavigator
    ): Boolean {
        // Content is never reported as changed, so a card for the same publication is not rebound
        // for content; the playback observer keeps its views current.
        return true
    }

    override fun bindViewHolder(
        item: MediaSessionNavigator,
        holder: MediaNavigatorViewHolder
    ) {
        holder.bind(item)
    }

    override fun createHolder(view: View): MediaNavigatorViewHolder {
        return MediaNavigatorViewHolder(view)
    }

    inner class MediaNavigatorViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        // Set while the user drags the seek bar, so playback updates do not move it
        private var isTracking = false
        // Playback LiveData observed by the current bind, released on the next bind
        private var playbackLiveData: LiveData<*>? = null
        private val coverImageView: ImageView by lazy { itemView.findViewById(com.lanredor.android.R.id.iv_cover) }
        private val homeTitleView: View by lazy { itemView.findViewById(R.id.home_title) }
        private val titleView: TextView by lazy { itemView.findViewById(com.lanredor.android.R.id.tv_title) }
        private val publicationTitleView: TextView by lazy { itemView.findViewById(R.id.tv_publication_title) }
        private val authorView: TextView by lazy { itemView.findViewById(com.lanredor.android.R.id.tv_author) }
        private val playButton: ImageButton by lazy { itemView.findViewById(com.lanredor.android.R.id.btn_play) }
        private val backButton: ImageButton by lazy { itemView.findViewById(R.id.btn_back) }
        private val forwardButton: ImageButton by lazy { itemView.findViewById(R.id.btn_forward) }
        private val seekBar: SeekBar by lazy { itemView.findViewById(com.lanredor.android.R.id.music_seekBar) }

        @OptIn(ExperimentalTime::class)
        fun bind(navigator: MediaSessionNavigator) {
            homeTitleView.visibility = View.VISIBLE
            titleView.text = itemView.context.getString(R.string.currently_playing)
            (itemView.context as LifecycleOwner).lifecycleScope.launch {
                coverImageView.setImageBitmap(loadCover(navigator.publicationId))
            }
            playbackLiveData?.removeObservers(itemView.context as LifecycleOwner)
            // asLiveData makes a new LiveData on each bind, and it is stored so the next bind can
            // remove its observers.
            navigator.playback.asLiveData().also { playbackLiveData = it }.observe(itemView.context as LifecycleOwner) { playback ->
                playButton.setImageResource(if (playback.isPlaying) R.drawable.ic_pause_circle_filled else R.drawable.ic_play_circle_filled)
                val timeline = playback.timeline
                // The play icon is still updated while tracking; only the seek bar values are
                // skipped.
                if (isTracking) return@observe
                // Values are in milliseconds, and a missing duration gives a max of 0. For
                // example, a 3-minute track at 90 s gives max 180000 and progress 90000.
                seekBar.max = timeline.duration?.inWholeMilliseconds?.toInt() ?: 0
                seekBar.progress = timeline.position.inWholeMilliseconds.toInt()
                // With no buffered value, the previous secondary progress stays.
                timeline.buffered?.let { seekBar.secondaryProgress = it.inWholeMilliseconds.toInt() }
            }
            publicationTitleView.text = navigator.publication.metadata.title
            authorView.text =
                navigator.publication.metadata.authors.joinToString(", ") { it.name }
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Progress set by the observer is ignored. Each user drag step calls seekTo,
                    // not only the release.
                    if (!fromUser) return
                    navigator.seekTo(progress.milliseconds)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    isTracking = true
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    isTracking = false
                }
            })
            playButton.setOnClickListener {
                // Whether to pause or play is decided by the navigator's state at the moment of
                // the click.
                if (navigator.isPlaying) navigator.pause()
                else navigator.play()
            }
            backButton.setOnClickListener { navigator.goBackward() }
            forwardButton.setOnClickListener { navigator.goForward() }
        }

        /**
         * Returns null when there is no row, no cover path or the file cannot be decoded, with
         * exceptions from decoding turned into null. The id must parse as an Int, and toInt throws
         * otherwise.
         */
        private suspend fun loadCover(id: String): Bitmap? {
            return withContext(Dispatchers.IO) {
                CantookDatabase.getDatabase(itemView.context).publicationDao()
                    .getById(id.toInt())?.cover?.let {
                        try {
                            BitmapFactory.decodeFile(it)
                        } catch (e: Exception) {
                            null
                        }
                    }
            }
        }
    }
}
