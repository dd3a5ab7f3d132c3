/*
 * Suspends the calling coroutine until a Kovenant promise settles, then returns its value or
 * throws its error.
 */
package com.lanredor.android.utils.extensions.kovenant

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import nl.komponents.kovenant.Promise

suspend fun <V, E : Exception> Promise<out V, E>.awaitPromise(): V = suspendCoroutine { cont ->
    success {
        cont.resume(it)
    }
    fail {
        // The failure is rethrown from awaitPromise.
        cont.resumeWithException(it)
    }
}
