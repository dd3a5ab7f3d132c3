/*
 * Keeps an activity's system bars in a wanted fullscreen or normal state by observing its
 * lifecycle. The constructor registers the observer. ON_CREATE installs a visibility listener that
 * reapplies the flags whenever the system moves them away from the wanted state. ON_RESUME
 * reapplies them each time the activity comes back. setFullscreen changes the wanted state and
 * applies it at once.
 */
package com.lanredor.android.utils

import android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.lanredor.android.utils.delegates.isStarted

class SystemUiController(
    private val activity: ComponentActivity,
    isFullscreen: Boolean,
    private val listener: OnFullscreenChangeListener? = null
) : LifecycleObserver {

    companion object {
        /**
         * These flags lay content out behind the status and navigation bars while leaving the bars
         * shown; fullscreen adds the immersive flags, which hide both bars.
         */
        private const val NON_FULLSCREEN_FLAGS = SYSTEM_UI_FLAG_LAYOUT_STABLE or
                SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        private const val IMMERSIVE_FLAGS = SYSTEM_UI_FLAG_IMMERSIVE or
                SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                SYSTEM_UI_FLAG_FULLSCREEN
    }

    private var fullscreen = isFullscreen

    init {
        activity.lifecycle.addObserver(this)
    }

    private fun applySystemUiFlags() {
        activity.window.decorView.systemUiVisibility = if (fullscreen) {
            NON_FULLSCREEN_FLAGS or IMMERSIVE_FLAGS
        } else {
            NON_FULLSCREEN_FLAGS
        }
    }

    fun setFullscreen(isFullscreen: Boolean) {
        if (fullscreen == isFullscreen) return
        fullscreen = isFullscreen
        applySystemUiFlags()
        // The listener is called only when activity.isStarted() is true; otherwise the flags still
        // change but no callback is made.
        if (activity.isStarted()) {
            listener?.onFullscreenChanged(fullscreen)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        activity.window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            val fullscreenFlagEnabled = visibility and SYSTEM_UI_FLAG_FULLSCREEN != 0
            // Flags are reapplied only when the fullscreen bit disagrees with the wanted state,
            // for example when fullscreen is wanted but the system has cleared the bit.
            if (fullscreen xor fullscreenFlagEnabled) {
                applySystemUiFlags()
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        applySystemUiFlags()
    }

    interface OnFullscreenChangeListener {
        fun onFullscreenChanged(isFullscreen: Boolean)
    }
}
