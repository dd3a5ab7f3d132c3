/*
 * Plays an audiobook through a Readium media session and shows its controls, progress and chapter.
 * The launcher packs the publication, book id, an optional start locator and an optional cover URL
 * into an intent. initData either reuses the service's current navigator, when it already holds
 * this book id, or creates a new one, and starts playback. initViews then merges the navigator's
 * playback and locator flows to redraw the play icon, speed, seek bar, times and book-level
 * progress. The isSeeking flag is shared between the seek bar listener and that observer.
 * onDestroy releases the publication, and stops the navigator only if it is paused.
 */
package com.lanredor.android.ui.audiobook

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import app.book.mvp.base.callback.BottomSheetCallback
import app.book.presenter.BottomSheetPresenter
import com.afollestad.materialdialogs.LayoutMode.WRAP_CONTENT
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.list.listItems
import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Bookmark
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.ui.base.BaseToolbarActivity
import com.lanredor.android.ui.reading.EpubActivity
import com.lanredor.android.ui.reading.R2OutlineActivity
import com.lanredor.android.utils.AppPreferences
import com.lanredor.android.utils.TimeFormatter
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.utils.media.AudiobookService
import com.lanredor.android.utils.media.cancelSleepTimer
import com.lanredor.android.utils.media.startSleepTimer
import com.bumptech.glide.Glide
import java.text.DecimalFormat
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.readium.r2.navigator.media.MediaPlayback
import org.readium.r2.navigator.media.MediaService
import org.readium.r2.navigator.media.MediaSessionNavigator
import org.readium.r2.shared.extensions.destroyPublication
import org.readium.r2.shared.extensions.getPublicationOrNull
import org.readium.r2.shared.extensions.putPublication
import org.readium.r2.shared.extensions.putPublicationFrom
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.indexOfFirstWithHref
import org.readium.r2.shared.publication.services.cover

class AudioBookPlayActivity : BaseToolbarActivity<BottomSheetPresenter>(),
    BottomSheetCallback, View.OnClickListener {

    companion object Launcher {
        private const val LOCATOR_KEY = "locator"
        private const val BOOK_ID_KEY = "bookId"
        private const val BOOK_COVER_KEY = "bookCover"

        /**
         * The locator and cover extras are added only when non-null, so the receiving side reads
         * them back as absent rather than as empty values.
         */
        fun createIntent(
            context: Context,
            book: MPublication,
            publication: Publication,
            locator: Locator?
        ): Intent {
            return Intent(context, AudioBookPlayActivity::class.java).apply {
                putPublication(publication)
                putExtra(BOOK_ID_KEY, book.id)
                locator?.let {
                    putExtra(LOCATOR_KEY, it)
                }
                book.cover?.let {
                    putExtra(BOOK_COVER_KEY, it)
                }
            }
        }

        fun launch(
            context: Context,
            book: MPublication,
            publication: Publication,
            locator: Locator?
        ) {
            context.startActivity(createIntent(context, book, publication, locator))
        }
    }

    /**
     * Connecting is lazy, so it happens on first use in initData.
     */
    private val mediaService by lazy {
        MediaService.connect(this, AudiobookService::class.java)
    }

    // Durations of the reading order items, null when unknown or not positive
    private val readingOrderDurations by lazy {
        // Needs publication to be set in initData before first access; each reading order item
        // maps to its duration in seconds, or null when the duration is missing or not positive.
        publication!!.readingOrder.map { link ->
            link.duration?.takeIf { it > 0 }?.seconds
        }
    }

    /**
     * Unknown items count as zero. For durations [60s, null, 120s] the total is 180s; if every
     * item is unknown the sum is zero and this becomes null.
     */
    private val totalDuration by lazy {
        readingOrderDurations.fold(Duration.ZERO) { acc, d -> acc + (d ?: Duration.ZERO) }
            .takeIf { it > Duration.ZERO }
    }

    // Offset of each reading order item from the start of the book
    private val chapterStarts by lazy {
        // Each start is the sum of the earlier durations, with unknown ones counted as zero. For
        // [60s, null, 120s] the starts are [0s, 60s, 60s].
        val starts = mutableListOf<Duration>()
        var acc = Duration.ZERO
        readingOrderDurations.forEach { d ->
            starts.add(acc)
            acc += d ?: Duration.ZERO
        }
        starts
    }

    override fun getContentLayout() = R.layout.activity_audiobookplay_two

    private var navigator: MediaSessionNavigator? = null
    /**
     * Stays -1 when the intent carries no book id.
     */
    private var bookId: Int = -1

    private var publication: Publication? = null

    private var coverUrl: String? = null


    override fun initData() {
        presenter = BottomSheetPresenter()
        bookId = intent.getIntExtra(BOOK_ID_KEY, -1)
        coverUrl = intent.getStringExtra(BOOK_COVER_KEY)
        val id = bookId.toString()
        // The id string is compared with the running navigator's publicationId, so reopening the
        // same book continues the current session instead of loading it again.
        navigator = when {
            mediaService.currentNavigator.value?.publicationId == id -> {
                mediaService.currentNavigator.value
            }

            else -> {
                // Without a publication in the intent the activity finishes and returns early,
                // leaving navigator and publication null.
                val publicationOrNull = intent.getPublicationOrNull(this)
                if (publicationOrNull == null) {
                    finish()
                    return
                }
                // Read as a generic Parcelable with a safe cast, so an extra of another type gives
                // null and the navigator starts at its default position.
                val locator = intent.getParcelableExtra<Parcelable>(LOCATOR_KEY) as? Locator
                mediaService.getNavigator(publicationOrNull, id, locator)
            }
        }
        // Runs in both branches, so reopening a paused book resumes it.
        navigator!!.play()
        publication = navigator!!.publication
        title = publication!!.metadata.title
    }

    override fun initViews() {
        super.initViews()
        loadCover()
        val title = publication!!.metadata.title
        var progression = ""
        val subtitle = publication!!.metadata.authors
            .joinToString(", ") { contributor -> contributor.name }
            .ifBlank { null }
        // With authors "A" and "B" the header is "Title · A, B"; when the joined names are blank,
        // ifBlank gives null and only the title is shown.
        val headerString = if (subtitle != null) "$title · $subtitle" else title
        findViewById<TextView>(R.id.tv_title).text = headerString
        val playButton = findViewById<ImageButton>(R.id.btn_play)
        val speedButton = findViewById<TextView>(R.id.btn_speed)
        val seekBar = findViewById<SeekBar>(R.id.music_seekBar)
        val progressionText = findViewById<TextView>(R.id.tv_progression)
        val progressionViews = listOf(findViewById<View>(R.id.timeline_layout), progressionText)
        listOf<View>(playButton, speedButton, findViewById(R.id.btn_replay), findViewById(R.id.btn_forward),
            findViewById(R.id.btn_snooze)).forEach { it.setOnClickListener(this) }
        // Hidden until the observer sees a position above zero seconds.
        progressionViews.forEach { view ->
            view.visibility = View.INVISIBLE
        }
        lifecycleScope.launch {
            // Collected in lifecycleScope, so collection stops when the activity is destroyed.
            AudiobookService.playerStoppedEvents().collect {
                // Each event from the service closes the player
                finish()
            }
        }
        val playbackLiveData = navigator!!.playback.asLiveData()
        val locatorLiveData = navigator!!.currentLocator.asLiveData()
        // Each source, when it emits, pairs its new value with the other source's last value, so
        // the observer always receives the latest playback and locator together.
        val mediatorLiveData = MediatorLiveData<Pair<MediaPlayback?, Locator?>>()

        mediatorLiveData.addSource(playbackLiveData) { playback ->
            mediatorLiveData.value = Pair(playback, locatorLiveData.value)
        }
        mediatorLiveData.addSource(locatorLiveData) { locator ->
            mediatorLiveData.value = Pair(playbackLiveData.value, locator)
        }
        mediatorLiveData.observe(this, Observer {
            val playback: MediaPlayback? = it.first
            val locator: Locator? = it.second
            // Nothing is redrawn until both values have arrived at least once.
            if (playback != null && locator != null) {

                playButton.setImageResource(
                    if (playback.isPlaying) {
                        R.drawable.ic_pause_circle_filled
                    } else {
                        R.drawable.ic_play_circle_filled
                    }
                )
                // The pattern drops trailing zeros: rate 1.5 shows "x1.5", 1.25 shows "x1.25" and
                // 1.0 shows "x1".
                speedButton.text = DecimalFormat("x#.##").format(playback.rate)
                val timeline = playback.timeline
                // While the user drags the thumb, the seek bar and visibility are left alone so
                // the playback updates do not pull the thumb back.
                if (!isSeeking) {
                    val progress = timeline.position.inWholeSeconds.toInt()
                    progressionViews.forEach { progressionView ->
                        progressionView.visibility = if (progress > 0) View.VISIBLE else View.INVISIBLE
                    }
                    // Seek bar units are whole seconds of the current item; max falls back to 0
                    // when the duration is unknown.
                    seekBar.max = timeline.duration?.inWholeSeconds?.toInt() ?: 0
                    seekBar.progress = progress
                    timeline.buffered?.let {
                        seekBar.secondaryProgress = it.inWholeSeconds.toInt()
                    }
                }
                findViewById<TextView>(R.id.tv_start_time).text = timeline.position.formatDuration()
                findViewById<TextView>(R.id.tv_end_time).text =
                    timeline.duration?.let { (it - timeline.position).formatDuration() } ?: ""
                // Book-level progression and remaining time, shown only while inside the known total duration
                progressionText.text = ""
                val chapterIndex =
                    publication!!.readingOrder.indexOfFirstWithHref(locator.href)
                if (chapterIndex != null) {
                    val chapterStart = chapterStarts.getOrNull(chapterIndex)
                    val bookDuration = totalDuration ?: Duration.ZERO
                    // Example: chapterStart 60s, position 30s, total 180s gives elapsed 90s,
                    // remaining 90s and fraction 0.5, so the text starts with "50%". With no known
                    // total, bookDuration is zero, the test fails and the text stays empty.
                    if (chapterStart != null && chapterStart + timeline.position < bookDuration) {
                        val elapsed = chapterStart + timeline.position
                        val remaining = bookDuration - elapsed
                        val fraction = elapsed / bookDuration

                        // String.format uses the default locale, and the remaining time is passed
                        // to TimeFormatter in whole seconds.
                        progression = String.format("%.0f%%", (100 * fraction)) + getString(R.string.complete) + " · " +
                                TimeFormatter.formatDuration(remaining.inWholeSeconds, context)

                        progressionText.text = progression
                    }
                    // Falls back to the 1-based index of the reading order item when the locator
                    // has no title.
                    findViewById<TextView>(R.id.tv_chapter).text =
                        locator.title ?: (chapterIndex + 1).toString()
                }
            }
        })
        seekBar.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Progress set by the observer is ignored here, so only user drags seek; the
                    // value is seconds within the current item.
                    if (!fromUser) return
                    navigator!!.seekTo(progress.seconds)
                }
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    // Set for the whole drag and cleared on release, so the observer resumes
                    // updating the bar after the touch ends.
                    isSeeking = true
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    isSeeking = false
                }
            }
        )
    }

    private var isSeeking = false

    /**
     * Uses the cover URL from the intent through Glide when present; otherwise reads the cover
     * bitmap from the publication in a coroutine and leaves the view unchanged if there is none.
     */
    private fun loadCover() {
        if (coverUrl != null) {
            Glide.with(context).load(coverUrl).into(findViewById<ImageView>(R.id.iv_cover))
        } else {
            lifecycleScope.launch {
                publication!!.cover()?.let {
                    findViewById<ImageView>(R.id.iv_cover).setImageBitmap(it)
                }
            }
        }
    }

    override fun showErrorState() {
        setState(1006)
    }

    // add bookmark
    fun addBookmark() {
        lifecycleScope.launch {
            val locator = navigator!!.currentLocator.value ?: return@launch
            val bookmark = Bookmark.fromLocator(locator, bookId)
            val result = CantookDatabase.getDatabase(this@AudioBookPlayActivity)
                .bookmarkDao().insert(bookmark)
            if (result > 0) {
                ToastHelper.showShort(context, getString(R.string.bookmark_add_successfully))
            } else {
                ToastHelper.showShort(context, getString(R.string.bookmark_add_failed))
            }
        }
    }

    // Handles the locator picked in the outline screen
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 2 is the one openOutline uses; the picked locator, when present, moves
        // playback to that position.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            data?.getParcelableExtra<Locator>("locator")?.let {
                navigator!!.go(it)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_replay -> {
                // The backward and forward buttons delegate to the navigator's own skip steps.
                navigator!!.goBackward()
            }

            R.id.btn_play -> {
                navigator!!.playPause()
            }

            R.id.btn_forward -> {
                navigator!!.goForward()
            }

            R.id.btn_speed -> {
                showSpeedDialog(view as TextView)
            }

            R.id.btn_snooze -> {
                showSleepTimerDialog()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_audio_book, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.bookmark -> {
                addBookmark()
            }

            R.id.toc -> {
                openOutline()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Open the table of contents to pick the chapter to listen to
    private fun openOutline() {
        // The publication is copied from this activity's intent, and the book id is sent as a Long
        // with the audiobook flag set.
        val intent = Intent(this, R2OutlineActivity::class.java).apply {
            this.putPublicationFrom(this@AudioBookPlayActivity)
            putExtra(EpubActivity.bookIdKey, bookId.toLong())
            putExtra(EpubActivity.isAudiobookKey, true)
        }
        startActivityForResult(intent, 2)
    }

    private fun showSpeedDialog(btnSpeed: TextView) {
        // Each list item's text is parsed as the rate, applied to the navigator, and stored as a
        // float under "playback_speed".
        MaterialDialog(this, BottomSheet(WRAP_CONTENT))
            .listItems(R.array.audio_book_speed_list) { _, _, text ->
                val speedValue: Double = text.toString().toDouble()
                navigator!!.playbackRate = speedValue
                AppPreferences.getInstance(context).putFloat("playback_speed", speedValue.toFloat())
            }
            .show()
    }

    private fun showSleepTimerDialog() {
        MaterialDialog(this, BottomSheet(WRAP_CONTENT))
            .listItems(R.array.audio_book_sleep_time) { _, position, text ->
                val timerDuration: Duration = when (position) {
                    1 -> 5.minutes
                    2 -> 10.minutes
                    3 -> 15.minutes
                    4 -> 20.minutes
                    5 -> 25.minutes
                    6 -> 30.minutes
                    7 -> 35.minutes
                    8 -> 40.minutes
                    9 -> 45.minutes
                    10 -> 50.minutes
                    11 -> 55.minutes
                    12 -> 60.minutes

                    else -> 0.seconds
                }
                if (timerDuration == 0.seconds) {
                    navigator!!.controller.cancelSleepTimer()
                } else {
                    navigator!!.controller.startSleepTimer(timerDuration)
                }
            }
            .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the publication that was put into the intent at launch.
        intent.destroyPublication(this)
        navigator?.let {
            // A playing navigator is left running in the service so audio continues after the
            // screen closes; only a paused one is stopped.
            if (!it.isPlaying) {
                it.stop()
            }
        }
    }
}
