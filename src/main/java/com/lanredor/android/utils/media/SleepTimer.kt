/*
 * Sends the sleep-timer commands to AudiobookService through a media controller. The command names
 * and the "duration" key must match those that AudiobookService.onCommand checks. The duration
 * travels as whole milliseconds, so fractions are truncated.
 */
package com.lanredor.android.utils.media

import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import kotlin.time.Duration

private const val startSleepTimerCommand = "com.lanredor.android.AudiobookService.COMMAND_START_SLEEP_TIMER"
private const val cancelSleepTimerCommand = "com.lanredor.android.AudiobookService.COMMAND_CANCEL_SLEEP_TIMER"
private const val durationExtra = "duration"

fun MediaControllerCompat.startSleepTimer(duration: Duration) {
    val bundle = Bundle().apply {
        putLong(durationExtra, duration.inWholeMilliseconds)
    }
    sendCommand(startSleepTimerCommand, bundle, null)
}

fun MediaControllerCompat.cancelSleepTimer() {
    sendCommand(cancelSleepTimerCommand, null, null)
}
