/*
 * Routes app log calls to android.util.Log, dropping any whose priority is below
 * LogConfig.minLevel() and appending the current thread name from ThreadInfo to each message that
 * passes. Each level (verbose, debug, info, warn, error, wtf) has three forms. An eager form takes
 * a String. A Lazy form runs its message lambda only after the level check passes. Context
 * extensions use the receiver's runtime class simple name as the tag. Eager forms share
 * withThreadTag, while the inline lazy forms build their own shorter thread suffix.
 */
package app.log

import android.content.Context
import android.util.Log
import app.LogConfig
import app.ThreadInfo


/**
 * Suffix for eager calls: for msg "saved" on a thread that ThreadInfo names main, the result is
 * "saved [thread:main]". Lazy calls use the shorter "[T:...]" form instead, so log searches must
 * match both.
 */
private fun withThreadTag(msg: String): String {
	return "$msg [thread:${ThreadInfo.currentThreadName()}]"
}

inline fun Context.verboseContext(msg: String) = verbose(this::class.java.simpleName, msg)

/**
 * Because this is inline, the lambda is not allocated and runs only when the level passes. A
 * public inline function cannot call the private withThreadTag, so the suffix is written out here.
 * A null result prints as "null".
 */
inline fun Context.verboseContextLazy(msg: () -> Any?) {
	val tag = this::class.java.simpleName
	if (LogConfig.minLevel() <= Log.VERBOSE) {
		Log.v(tag, "${msg()} [T:${ThreadInfo.currentThreadName()}]")
	}
}

/**
 * Log priorities rise from VERBOSE to ERROR, so with minLevel() at Log.INFO this call and debug
 * are dropped while info, warn, error and wtf are logged.
 */
fun verbose(tag: String, msg: String, e: Throwable? = null) {
	if (LogConfig.minLevel() <= Log.VERBOSE) {
		Log.v(tag, withThreadTag(msg), e)
	}
}

inline fun verboseLazy(tag: String, msg: () -> Any?, e: Throwable? = null) {
	if (LogConfig.minLevel() <= Log.VERBOSE) {
		Log.v(tag, "${msg()} [T:${ThreadInfo.currentThreadName()}]", e)
	}
}

inline fun Context.warnContext(msg: String) = warn(this::class.java.simpleName, msg)

inline fun Context.warnContextLazy(msg: () -> Any?) {
	val tag = this::class.java.simpleName
	if (LogConfig.minLevel() <= Log.WARN) {
		Log.w(tag, "${msg()} [T:${ThreadInfo.currentThreadName()}]")
	}
}

fun warn(tag: String, msg: String, e: Throwable? = null) {
	if (LogConfig.minLevel() <= Log.WARN) {
		Log.w(tag, withThreadTag(msg), e)
	}
}

/**
 * Logs only the throwable, under the fixed message "warn".
 */
fun warnPlain(tag: String, e: Throwable?) {
	if (LogConfig.minLevel() <= Log.WARN) {
		Log.w(tag, withThreadTag("warn"), e)
	}
}

inline fun warnLazy(tag: String, msg: () -> Any?, e: Throwable? = null) {
	if (LogConfig.minLevel() <= Log.WARN) {
		Log.w(tag, "${msg()} [T:${ThreadInfo.currentThreadName()}]", e)
	}
}

/**
 * Full stack trace text of the receiver as Log formats it, for embedding in a message.
 */
inline val Throwable.stackTraceText: String get() = Log.getStackTraceString(this)

inline fun Context.debugContext(msg: String) = debug(this::class.java.simpleName, msg)

inline fun Context.debugContextLazy(msg: () -> Any?) {
	val tag = this::class.java.simpleName
	if (LogConfig.minLevel() <= Log.DEBUG) {
		Log.d(tag, "${msg()} [T:${ThreadInfo.currentThreadName()}]")
	}
}

fun debug(tag: String, msg: String, e: Throwable? = null) {
	if (LogConfig.minLevel() <= Log.DEBUG) {
		Log.d(tag, withThreadTag(msg), e)
	}
}

inline fun debugLazy(tag: String, msg: () -> Any?, e: Throwable? = null) {
	if (LogConfig.minLevel() <= Log.DEBUG) {
		Log.d(tag, "${msg()} [T:${ThreadInfo.currentThreadName()}]", e)
	}
}

inline fun Context.errorContext(msg: String) = error(this::class.java.simpleName, msg)

inline fun Context.errorContextLazy(msg: () -> Any?) {
	val tag = this::class.java.simpleName
	if (LogConfig.minLevel() <= Log.ERROR) {
		Log.e(tag, "${msg()} [T:${ThreadInfo.currentThreadName()}]")
	}
}

fun error(tag: String, msg: String, e: Throwable? = null) {
	if (LogConfig.minLevel() <= Log.ERROR) {
		Log.e(tag, withThreadTag(msg), e)
	}
}

inline fun errorLazy(tag: String, msg: () -> Any?, e: Throwable? = null) {
	if (LogConfig.minLevel() <= Log.ERROR) {
		Log.e(tag, "${msg()} [T:${ThreadInfo.currentThreadName()}]", e)
	}
}

inline fun Context.wtfContext(msg: String) = wtf(this::class.java.simpleName, msg)

inline fun Context.wtfContextLazy(msg: () -> Any?) {
	val tag = this::class.java.simpleName
	// The wtf variants are gated by the ERROR threshold; there is no separate check for
	// Log.ASSERT.
	if (LogConfig.minLevel() <= Log.ERROR) {
		Log.wtf(tag, "${msg()} [T:${ThreadInfo.currentThreadName()}]", null)
	}
}

fun wtf(tag: String, msg: String, e: Throwable? = null) {
	if (LogConfig.minLevel() <= Log.ERROR) {
		Log.wtf(tag, withThreadTag(msg), e)
	}
}

fun wtfPlain(tag: String, e: Throwable?) {
	if (LogConfig.minLevel() <= Log.ERROR) {
		Log.wtf(tag, withThreadTag("wtf"), e)
	}
}

inline fun wtfLazy(tag: String, msg: () -> Any?, e: Throwable? = null) {
	if (LogConfig.minLevel() <= Log.ERROR) {
		Log.wtf(tag, "${msg()} [T:${ThreadInfo.currentThreadName()}]", e)
	}
}

inline fun Context.infoContext(msg: String) = info(this::class.java.simpleName, msg)

inline fun Context.infoContextLazy(msg: () -> Any?) {
	val tag = this::class.java.simpleName
	if (LogConfig.minLevel() <= Log.INFO) {
		Log.i(tag, "${msg()} [T:${ThreadInfo.currentThreadName()}]")
	}
}

fun info(tag: String, msg: String, e: Throwable? = null) {
	if (LogConfig.minLevel() <= Log.INFO) {
		Log.i(tag, withThreadTag(msg), e)
	}
}

inline fun infoLazy(tag: String, msg: () -> Any?, e: Throwable? = null) {
	if (LogConfig.minLevel() <= Log.INFO) {
		Log.i(tag, "${msg()} [T:${ThreadInfo.currentThreadName()}]", e)
	}
}
