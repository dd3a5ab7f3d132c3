package com.lanredor.android.utils

import kotlin.reflect.KMutableProperty0

/**
 * Returns the property's value, initializing it once under a lock on [owner] when it is null.
 */
inline fun <T> KMutableProperty0<T?>.getOrInit(owner: Any, factory: () -> T): T {
    // Checked again under the lock so racing callers run factory only once.
    return get() ?: synchronized(owner) {
        get() ?: factory().also { set(it) }
    }
}
