package com.lanredor.android.utils

object Logger {
    /**
     * Off by default; toggled through isEnable.
     */
    private var isEnabled: Boolean = false
    private val TAG: String = "Acme"


    /**
     * Info-level log call, ignored unless logging is enabled
     */
    fun <T: Any?> logInfo(msg: T) {
        if (isEnabled) msg.toString()
    }

    fun <T: Any?> logInfoWithTag(tag: String, msg: T) {
        if (isEnabled) msg.toString()
    }

    /**
     * Warning-level log call, ignored unless logging is enabled
     */
    fun <T: Any?> logWarn(msg: T) {
        if (isEnabled) msg.toString()
    }

    fun <T: Any?> logWarnWithTag(tag: String, msg: T) {
        if (isEnabled) msg.toString()
    }
    /**
     * Error-level log call, ignored unless logging is enabled
     */
    fun <T: Any?> logError(msg: T) {
        if (isEnabled) msg.toString()
    }
    fun <T: Any?> logErrorWithTag(tag: String, msg: T) {
        if (isEnabled) msg.toString()
    }

    /**
     * Splits a long message into chunks that fit a single log entry
     */
    fun logLongMessage(msg: String) {
        if (isEnabled) {
            // Chunk length shrinks by the tag length: 2001 - 4 = 1997 characters with "Acme".
            val chunkLength = 2001 - TAG.length
            var remaining = msg
            var chunk: String
            // After the loop, remaining holds at most one chunk; a message no longer than one
            // chunk skips the loop.
            while (remaining.length > chunkLength) {
                chunk = remaining.substring(0, chunkLength)
                remaining = remaining.substring(chunkLength)
            }
        }
    }

    /**
     * Debug-level log call, ignored unless logging is enabled
     */
    fun <T: Any?> logDebug(msg: T) {
        if (isEnabled) msg.toString()
    }
    /**
     * Debug-level log call with a custom tag, ignored unless logging is enabled
     */
    fun <T: Any?> logDebugWithTag(tag: String, msg: T) {
        if (isEnabled) msg.toString()
    }

    /**
     * Public toggle for the private flag.
     */
    var isEnable: Boolean
        get() = isEnabled
        set(enable) { isEnabled = enable }
}
