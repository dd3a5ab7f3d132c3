/*
 * Test shadows that hand media controller traffic to a real MediaSession, which Robolectric
 * otherwise does not do. Each session created through the shadowed constructor is recorded. The
 * controller and transport-control shadows then route sendCommand and pause through dispatch,
 * which finds the session by its token. From there, the session's own dispatch method is called by
 * reflection.
 */
package com.lanredor.android.ui.audiobook

import android.content.Context
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.os.Bundle
import android.os.ResultReceiver
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * Robolectric's media sessions don't pass on what a MediaController sends, as the system does on a device:
 * these shadows hand a controller's commands and pause to the session of its token.
 */
@Implements(MediaSession::class)
class DeliveringMediaSession : ShadowMediaSession() {
    /**
     * The real MediaSession this shadow stands beside. Robolectric fills it in.
     */
    @RealObject
    private lateinit var session: MediaSession

    @Implementation
    fun __constructor__(context: Context, tag: String, sessionInfo: Bundle?) {
        // Runs the real constructor through the @Direct reflector, bypassing this shadow. Without
        // it the session would never be set up, including its token.
        reflector(Constructor::class.java, session).__constructor__(context, tag, sessionInfo)
        // Records the session so that dispatch can later find it by token.
        sessions += session
    }

    @ForType(MediaSession::class)
    private interface Constructor {
        @Direct
        fun __constructor__(context: Context, tag: String, sessionInfo: Bundle?)
    }

    companion object {
        /**
         * Kept in the companion, so sessions from every test in the process collect in this one
         * list.
         */
        private val sessions = mutableListOf<MediaSession>()

        fun dispatch(token: MediaSession.Token, method: String, vararg args: Any?) {
            // last picks the most recently created session with this token. It throws
            // NoSuchElementException if no recorded session matches.
            val session = sessions.last { it.sessionToken == token }
            val caller = MediaSessionManager.RemoteUserInfo("test", 0, 0)
            // The method is looked up by name among MediaSession's declared methods. The caller
            // info always goes first, followed by the forwarded arguments.
            MediaSession::class.java.declaredMethods.first { it.name == method }
                .apply { isAccessible = true }.invoke(session, caller, *args)
        }
    }
}

@Implements(MediaController::class)
class DeliveringMediaController : ShadowMediaController() {
    @RealObject
    private lateinit var controller: MediaController

    @Implementation
    protected fun sendCommand(command: String, args: Bundle?, cb: ResultReceiver?) =
        DeliveringMediaSession.dispatch(controller.sessionToken, "dispatchCommand", command, args, cb)
}

@Implements(MediaController.TransportControls::class)
class DeliveringTransportControls {
    @RealObject
    private lateinit var controls: MediaController.TransportControls

    @Implementation
    protected fun pause() {
        // TransportControls is an inner class of MediaController, and its this$0 field holds the
        // enclosing controller. Reading it gives the session token that pause has to reach.
        val controller = controls.javaClass.getDeclaredField("this$0").apply { isAccessible = true }.get(controls)
        DeliveringMediaSession.dispatch((controller as MediaController).sessionToken, "dispatchPause")
    }
}
