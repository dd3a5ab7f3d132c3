/*
 * Reports whether an owner's current lifecycle state has reached CREATED or STARTED, also counting
 * later states such as RESUMED.
 */
package com.lanredor.android.utils.delegates

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

fun LifecycleOwner.isCreated(): Boolean =
        lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)

fun LifecycleOwner.isStarted(): Boolean =
        lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
