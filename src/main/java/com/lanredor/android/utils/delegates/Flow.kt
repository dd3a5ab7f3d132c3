package com.lanredor.android.utils.delegates

import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect

/**
 * Collects the given flow only when it's host is in [Lifecycle.State.STARTED] state.
 *
 * When the host's lifecycle drops below [Lifecycle.State.STARTED], the collection is suspended
 * and resumed once the lifecycle reaches [Lifecycle.State.STARTED] again.
 */
fun <T : Any?> Flow<T>.collectWhenStartedIn(
  scope: LifecycleCoroutineScope,
  action: suspend (T) -> Unit
) {
  // Below STARTED the coroutine is paused, not cancelled, so the flow stays collected; it ends
  // when the scope is cancelled.
  scope.launchWhenStarted {
    collect { action(it) }
  }
}
