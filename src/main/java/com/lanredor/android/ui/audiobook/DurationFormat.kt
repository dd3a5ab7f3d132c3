/*
 * Formats a Duration as elapsed-time text through DateUtils, and sums a list of nullable durations
 * where each null counts as zero and an empty list gives zero.
 */
package com.lanredor.android.ui.audiobook

import android.text.format.DateUtils
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.Duration.Companion.seconds

fun Duration.formatDuration(): String {
    return this.formatSeconds()
}

private fun Duration.formatSeconds(): String {
    // toLong keeps only whole seconds, so 90.7 seconds is shown as 1:30.
    return DateUtils.formatElapsedTime(
        // H:MM:SS
        this.toLong(DurationUnit.SECONDS)
    )
}

fun List<Duration?>.sumDurations(): Duration {
    return fold(0.seconds) { sum, duration ->
        sum + (duration ?: 0.seconds)
    }
}
