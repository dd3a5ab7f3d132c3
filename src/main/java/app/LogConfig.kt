package app

import android.util.Log
import com.lanredor.android.AppConfig

object LogConfig {
    /** The lowest android.util.Log level that is logged: everything in debug builds, INFO and up otherwise. */
    fun minLevel(): Int = if (AppConfig.DEBUG) Log.VERBOSE else Log.INFO
}

object ThreadInfo {
    fun currentThreadName(): String = Thread.currentThread().name
}
