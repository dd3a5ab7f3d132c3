/*
 * Wraps a closure's result, or any Exception it throws, in a Try; Errors still propagate.
 */
package com.lanredor.android.utils.http

import org.readium.r2.shared.util.Try

inline fun <S : Any> Try.Companion.tryInvoke(closure: () -> S): Try<S, Exception> {
    return try {
        Try.success(closure())
    } catch (e: Exception) {
        Try.failure(e)
    }
}
