package com.lanredor.android.ui.dispatcher

import android.app.Activity
import android.content.Intent
import android.net.Uri
import org.readium.r2.shared.util.mediatype.MediaType

/**
 * Reads the book or licence URI of a VIEW or SEND intent and hands it to [callback].
 */
class R2Dispatcher(private val activity: Activity, private val callback: DispatchCallback) {

    /**
     * @throws IllegalArgumentException when [intent] carries no URI.
     */
    fun dispatch(intent: Intent) {
        val uri = (if (intent.action == Intent.ACTION_SEND) intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM) else intent.data)
            ?: throw IllegalArgumentException("No URI in $intent")
        val isLcp = MediaType.LCP_LICENSE_DOCUMENT.matches(intent.type) || uri.path?.endsWith(".lcpl") == true
        callback.onDispatch(activity, uri.toString(), isLcp)
    }
}
