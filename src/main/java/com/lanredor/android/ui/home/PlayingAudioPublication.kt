/*
 * Carries only the numeric id of the audio publication that is playing.
 */
package com.lanredor.android.ui.home

data class PlayingAudioPublication(val id: Long)
