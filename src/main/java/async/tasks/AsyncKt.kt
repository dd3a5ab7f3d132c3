package async.tasks

import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

fun <T, R> T.runDelayed(delayInMillis: Long, action: (WeakTarget<T>) -> R) {
    this.runDelayedOn(AsyncSchedulers.executor(), delayInMillis, action)
}

/**
 * No try/catch surrounds the action, so an exception skips the callback and is held only in a
 * Future that is not kept.
 */
fun <T, R> T.runDelayedWithCallback(delayInMillis: Long, action: (WeakTarget<T>) -> R, callback: (R) -> Unit) {
    val service = AsyncSchedulers.executor()
    val ref = WeakReference(this)
    val target = WeakTarget(ref)
    AsyncSchedulers.handler().postDelayed(SubmitTask(service, target, action, callback), delayInMillis)
}

/**
 * Delayed variant of submitWithResult. The delay elapses on the handler before the task reaches
 * the shared executor.
 */
fun <T, R> T.runDelayedWithResult(delayInMillis: Long, action: (WeakTarget<T>) -> R, success: (R) -> Unit, failure: (Throwable) -> Unit) {
    val service = AsyncSchedulers.executor()
    val ref = WeakReference(this)
    val target = WeakTarget(ref)
    AsyncSchedulers.handler().postDelayed(SubmitTaskWithError(service, target, action, success, failure), delayInMillis)
}

/**
 * The handler only waits out the delay, and the action runs on the executor, so a slow action
 * never blocks the handler thread. Liveness is checked on the executor thread when the task
 * starts, not when it is scheduled. If the target is collected or no longer alive by then, nothing
 * runs. The action's result is dropped, and the Future from submit is not kept.
 */
fun <T, R> T.runDelayedOn(executor: ExecutorService, delayInMillis: Long, action: (WeakTarget<T>) -> R) {
    // Only a weak reference is captured, so a pending delay does not keep the receiver reachable.
    val ref = WeakReference(this)
    val target = WeakTarget(ref)
    AsyncSchedulers.handler().postDelayed({
        executor.submit(Callable<Unit> {
            if (target.weakRef().get() != null && target.isAlive()) {
                action(target)
            }
        })
    }, delayInMillis)
}

fun <T, R> T.runDelayedOnWithCallback(executor: ExecutorService, delayInMillis: Long, action: (WeakTarget<T>) -> R, callback: (R) -> Unit) {
    val ref = WeakReference(this)
    val target = WeakTarget(ref)
    AsyncSchedulers.handler().postDelayed(SubmitTask(executor, target, action, callback), delayInMillis)
}

fun <T, R> T.runDelayedOnWithResult(executor: ExecutorService, delayInMillis: Long, action: (WeakTarget<T>) -> R, success: (R) -> Unit, failure: (Throwable) -> Unit) {
    val ref = WeakReference(this)
    val target = WeakTarget(ref)
    AsyncSchedulers.handler().postDelayed(SubmitTaskWithError(executor, target, action, success, failure), delayInMillis)
}

/**
 * Executes an action asynchronously with weak reference safety.
 *
 * This method creates a WeakTarget wrapper around the caller and submits the action
 * to the executor. The action will only execute if the target is still alive.
 *
 * @param T The type of the caller object.
 * @param R The return type of the action.
 * @param executor The ExecutorService to use for execution.
 * @param action The action to execute asynchronously.
 * @return A Future for tracking the task.
 */
fun <T, R> T.submitAsync(executor: ExecutorService, action: (WeakTarget<T>) -> R): Future<Unit> {
    val weakRef = WeakReference(this)
    val target = WeakTarget(weakRef)
    // When the target is collected or not alive, the Future still completes normally with Unit, so
    // a skipped action looks the same as one that ran. An exception from the action surfaces from
    // get() wrapped in ExecutionException.
    return executor.submit(SafeCallable(target, action))
}

/**
 * Either success or failure runs, never both. Neither runs if the target fails the liveness check
 * before or after the action.
 */
fun <T, R> T.submitWithResult(
    executor: ExecutorService,
    action: (WeakTarget<T>) -> R,
    success: (R) -> Unit,
    failure: (Throwable) -> Unit
): Future<Unit> {
    val weakRef = WeakReference(this)
    val target = WeakTarget(weakRef)
    return executor.submit(ResultCallable(target, action, success, failure))
}

/**
 * The callback gets (result, null) or (null, error), and nothing at all if the target fails a
 * liveness check.
 */
fun <T, R> T.submitWithBiCallback(
    executor: ExecutorService,
    action: (WeakTarget<T>) -> R,
    callback: (R?, Throwable?) -> Unit
): Future<Unit> {
    val weakRef = WeakReference(this)
    val target = WeakTarget(weakRef)
    return executor.submit(CallbackCallable(target, action, callback))
}

/**
 * Executes an action asynchronously using the default [AsyncSchedulers.executor] with weak reference safety.
 *
 * Convenience method that uses the default executor from AsyncSchedulers.
 *
 * @param T The type of the caller object.
 * @param R The return type of the action.
 * @param action The action to execute asynchronously.
 * @return A Future for tracking the task.
 */
fun <T, R> T.submitAsyncDefault(action: (WeakTarget<T>) -> R): Future<Unit> {
    val executor = AsyncSchedulers.executor()
    val weakRef = WeakReference(this)
    val target = WeakTarget(weakRef)
    return executor.submit(SafeCallable(target, action))
}

fun <T, R> T.submitWithResultDefault(
    action: (WeakTarget<T>) -> R,
    success: (R) -> Unit,
    failure: (Throwable) -> Unit
): Future<Unit> {
    val executor = AsyncSchedulers.executor()
    val weakRef = WeakReference(this)
    val target = WeakTarget(weakRef)
    return executor.submit(ResultCallable(target, action, success, failure))
}

/**
 * Delegates to submitWithBiCallback on the shared executor, so the weak-reference rules are the
 * same.
 */
fun <T, R> T.submitWithBiCallbackDefault(
    action: (WeakTarget<T>) -> R,
    callback: (R?, Throwable?) -> Unit
): Future<Unit> = submitWithBiCallback(AsyncSchedulers.executor(), action, callback)

/**
 * Executes an action asynchronously with result and error handling using weak reference safety.
 *
 * Submits a task that executes the action and calls one of the handlers based on the result.
 * Returns a Future for tracking the task.
 *
 * @param T The type of the caller object.
 * @param R The return type of the action.
 * @param executor The ExecutorService to use for execution.
 * @param action The action to execute asynchronously.
 * @param success Optional handler called with the result on successful completion.
 * @param failure Optional handler called with the error if an exception occurs.
 * @return A Future for tracking the task.
 */
fun <T, R> T.submitSafe(
    executor: ExecutorService,
    action: (WeakTarget<T>) -> R,
    success: ((R) -> Unit)?,
    failure: ((Throwable) -> Unit)?
): Future<Unit> {
    val weakRef = WeakReference(this)
    val target = WeakTarget(weakRef)
    return executor.submit(SafeHandlersCallable(target, action, success, failure))
}

/**
 * Executes an action asynchronously with result and error handling using the default executor.
 *
 * Convenience method that combines submitSafe with default executor usage.
 * Returns a Future for tracking the task.
 *
 * @param T The type of the caller object.
 * @param R The return type of the action.
 * @param action The action to execute asynchronously.
 * @param success Optional handler called with the result on successful completion.
 * @param failure Optional handler called with the error if an exception occurs.
 * @return A Future for tracking the task.
 */
fun <T, R> T.submitSafeDefault(
    action: (WeakTarget<T>) -> R,
    success: ((R) -> Unit)?,
    failure: ((Throwable) -> Unit)?
): Future<Unit> {
    val executor = AsyncSchedulers.executor()
    val weakRef = WeakReference(this)
    val target = WeakTarget(weakRef)
    return executor.submit(SafeHandlersCallable(target, action, success, failure))
}

/**
 * The receiver is not used and no weak reference is taken. The action and whatever it captures
 * stay strongly reachable until it finishes, and its exceptions surface only through Future.get.
 */
fun <T, R> T.submitCallable(
    executor: ExecutorService,
    action: () -> R
): Future<R> = executor.submit<R>(action)

/**
 * No liveness check is made, so one handler always runs once the action finishes or throws.
 */
fun <T, R> T.submitCallableWithResult(
    executor: ExecutorService,
    action: () -> R,
    success: (R) -> Unit,
    failure: (Throwable) -> Unit
): Future<Unit> = executor.submit(TryHandlersCallable(action, success, failure))

fun <T, R> T.submitCallableWithCallback(
    executor: ExecutorService,
    action: () -> R,
    callback: (R?, Throwable?) -> Unit
): Future<Unit> = executor.submit(TryCallable(action, callback))

/**
 * Executes a callable using the default [AsyncSchedulers.executor].
 *
 * Convenience method that uses the default executor from AsyncSchedulers.
 * Note: Callables do not use weak reference safety wrappers. For versions with weak reference
 * protection, use [submitAsyncDefault] instead.
 *
 * @param T The type of the caller object.
 * @param R The return type of the callable.
 * @param action The callable to execute.
 * @return A Future representing the result of the computation.
 */
fun <T, R> T.submitCallableDefault(action: () -> R): Future<R> {
    // The receiver is kept strongly by nothing here, but the action's captures are.
    return submitCallable(AsyncSchedulers.executor(), action)
}

fun <T, R> T.submitCallableWithResultDefault(
    action: () -> R,
    success: (R) -> Unit,
    failure: (Throwable) -> Unit
): Future<Unit> {
    val executor = AsyncSchedulers.executor()
    return executor.submit(TryHandlersCallable(action, success, failure))
}

fun <T, R> T.submitCallableWithCallbackDefault(
    action: () -> R,
    callback: (R?, Throwable?) -> Unit
): Future<Unit> {
    val executor = AsyncSchedulers.executor()
    return executor.submit(TryCallable(action, callback))
}

/**
 * Wrapper that checks the weak reference before executing an action.
 *
 * The action only runs if the weakly-referenced object is still present and
 * the target is still alive.
 *
 * @param T The type of the weakly-referenced object.
 * @param R The return type of the action.
 * @param target The WeakTarget wrapping the weakly-referenced object.
 * @param action The action to execute if the target is still valid.
 */
class SafeCallable<T, R>(private val target: WeakTarget<T>, private val action: (WeakTarget<T>) -> R) : Callable<Unit> {
    override fun call() {
        if (target.weakRef().get() != null && target.isAlive()) {
            action(target)
        }
    }
}

/**
 * Wrapper that executes an action and delivers the result or error through a combined callback.
 *
 * Executes the action with weak reference safety checks and invokes a single callback
 * receiving both the result (or null if error occurred) and the error (or null if successful).
 *
 * @param T The type of the weakly-referenced object.
 * @param R The return type of the action.
 * @param target The WeakTarget wrapping the weakly-referenced object.
 * @param action The action to execute if the target is still valid.
 * @param callback The callback invoked with (result, null) on success or (null, error) on failure.
 */
private class CallbackCallable<T, R>(private val target: WeakTarget<T>, private val action: (WeakTarget<T>) -> R, private val callback: (R?, Throwable?) -> Unit) : Callable<Unit> {
    /**
     * Reports at most one outcome: (result, null) or (null, e). Nothing is reported if the target
     * fails either liveness check.
     */
    override fun call() {
        if (target.weakRef().get() != null && target.isAlive()) {
            try {
                val result = action(target)
                // Liveness is checked again after the action because the action can take long. If
                // the receiver was collected or stopped being alive meanwhile, the callback is
                // dropped and neither outcome is reported.
                val weakRef = target.weakRef().get()
                if (weakRef != null && target.isAlive()) {
                    val source = target.weakRef().get()
                    if (source != null) {
                        // Already on the main thread, so the callback runs inline. Here it is
                        // still inside the try, so an Exception it throws is caught below and
                        // passed to the same callback as an error.
                        if (AsyncSchedulers.isMainThread()) {
                            callback(result, null)
                        } else {
                            // The posted runnable holds source and referent in fields, so the
                            // receiver stays strongly reachable until the callback runs on the
                            // handler. Liveness is not checked again at that point.
                            AsyncSchedulers.handler().post(PostCallbackResult(source, weakRef, result))
                        }
                    }
                }
            } catch (e: Exception) {
                // Only Exception is caught. An Error escapes call() and ends up in the returned
                // Future.
                val weakRed = target.weakRef().get()
                if (weakRed != null && target.isAlive()) {
                    val source = target.weakRef().get()
                    if (source != null) {
                        if (AsyncSchedulers.isMainThread()) {
                            callback(null, e)
                        } else {
                            AsyncSchedulers.handler().post(PostCallbackError(source, weakRed, e))
                        }
                    }
                }
            }
        }
    }

    inner class PostCallbackResult(private val source: Any, private val referent: Any, private val value: R) : Runnable {
        override fun run() {
            callback(value, null)
        }
    }

    inner class PostCallbackError(private val source: Any, private val referent: Any, private val error: Exception) : Runnable {
        override fun run() {
            callback(null, error)
        }
    }
}

/**
 * Same two-check, main-thread-or-post flow as CallbackCallable, but the outcome is split between
 * success and failure.
 */
class ResultCallable<T, R>(private val target: WeakTarget<T>, private val action: (WeakTarget<T>) -> R, private val success: (R) -> Unit, private val failure: (Throwable) -> Unit) : Callable<Unit> {
    override fun call() {
        if (target.weakRef().get() != null && target.isAlive()) {
            try {
                val result = action(target)
                val weakRef = target.weakRef().get()
                if (weakRef != null && target.isAlive()) {
                    val source = target.weakRef().get()
                    if (source != null) {
                        // If success throws here, the catch below calls failure with that
                        // exception.
                        if (AsyncSchedulers.isMainThread()) {
                            success(result)
                        } else {
                            AsyncSchedulers.handler().post(PostResultSuccess(source, weakRef, result))
                        }
                    }
                }
            } catch (e: Exception) {
                val weakRed = target.weakRef().get()
                if (weakRed != null && target.isAlive()) {
                    val source = target.weakRef().get()
                    if (source != null) {
                        if (AsyncSchedulers.isMainThread()) {
                            failure(e)
                        } else {
                            AsyncSchedulers.handler().post(PostResultFailure(source, weakRed, e))
                        }
                    }
                }
            }
        }
    }

    inner class PostResultSuccess(private val source: Any, private val referent: Any, private val value: R) : Runnable {
        override fun run() {
            success(value)
        }
    }

    inner class PostResultFailure(private val source: Any, private val referent: Any, private val error: Exception) : Runnable {
        override fun run() {
            failure(error)
        }
    }
}

/**
 * Wrapper that executes an action with optional success and failure handlers.
 *
 * Executes the action with weak reference safety checks. If the action succeeds,
 * calls the success handler (if provided). If an exception occurs, calls the
 * failure handler (if provided). Handlers run directly when already on the main
 * thread, otherwise they are posted to the handler.
 *
 * @param T The type of the weakly-referenced object.
 * @param R The return type of the action.
 * @param target The WeakTarget wrapping the weakly-referenced object.
 * @param action The action to execute if the target is still valid.
 * @param success Optional handler called with the result on successful completion.
 * @param failure Optional handler called with the error if an exception occurs.
 */
class SafeHandlersCallable<T, R>(
    private val target: WeakTarget<T>,
    private val action: (WeakTarget<T>) -> R,
    private val success: ((R) -> Unit)?,
    private val failure: ((Throwable) -> Unit)?
) : Callable<Unit> {
    /**
     * A null handler drops that outcome. The post to the handler still happens, and the runnable
     * then does nothing.
     */
    override fun call() {
        if (target.weakRef().get() != null && target.isAlive()) {
            try {
                val result = action(target)
                val weakRef = target.weakRef().get()
                if (weakRef != null && target.isAlive()) {
                    val source = target.weakRef().get()
                    if (source != null) {
                        // If success throws here, the catch below invokes failure with that
                        // exception.
                        if (AsyncSchedulers.isMainThread()) {
                            success?.invoke(result)
                        } else {
                            AsyncSchedulers.handler().post(PostHandlerSuccess(source, weakRef, result))
                        }
                    }
                }
            } catch (e: Exception) {
                val weakRef = target.weakRef().get()
                if (weakRef != null && target.isAlive()) {
                    val source = target.weakRef().get()
                    if (source != null) {
                        if (AsyncSchedulers.isMainThread()) {
                            failure?.invoke(e)
                        } else {
                            AsyncSchedulers.handler().post(PostHandlerFailure(source, weakRef, e))
                        }
                    }
                }
            }
        }
    }

    inner class PostHandlerSuccess(private val source: Any, private val referent: Any, private val value: R) : Runnable {
        override fun run() {
            success?.invoke(value)
        }
    }

    inner class PostHandlerFailure(private val source: Any, private val referent: Any, private val error: Exception) : Runnable {
        override fun run() {
            failure?.invoke(error)
        }
    }
}

/**
 * There is no weak target, so the callback is always reached with (result, null) or (null, e). Off
 * the main thread it is posted to the handler. The lambda keeps result or e alive until then.
 */
class TryCallable<R>(private val action: () -> R, private val callback: (R?, Throwable?) -> Unit) : Callable<Unit> {
    override fun call() {
        try {
            val result = action()
            if (AsyncSchedulers.isMainThread()) {
                callback(result, null)
            } else {
                AsyncSchedulers.handler().post(Runnable { callback(result, null) })
            }
        } catch (e: Exception) {
            if (AsyncSchedulers.isMainThread()) {
                callback(null, e)
            } else {
                AsyncSchedulers.handler().post(Runnable { callback(null, e) })
            }
        }
    }
}

/**
 * There is no weak target, so success or failure is always reached. Off the main thread the call
 * is posted to the handler.
 */
class TryHandlersCallable<R>(private val action: () -> R, private val success: (R) -> Unit, private val failure: (Throwable) -> Unit) : Callable<Unit> {
    override fun call() {
        try {
            val result = action()
            if (AsyncSchedulers.isMainThread()) {
                success(result)
            } else {
                AsyncSchedulers.handler().post(Runnable { success(result) })
            }
        } catch (e: Exception) {
            if (AsyncSchedulers.isMainThread()) {
                failure(e)
            } else {
                AsyncSchedulers.handler().post(Runnable { failure(e) })
            }
        }
    }
}

/**
 * Posted to the handler as the delayed step. run only submits, so the action itself runs on the
 * executor.
 */
class SubmitTask<T, R>(private val executor: ExecutorService,
                              private val target: WeakTarget<T>,
                              private val action: (WeakTarget<T>) -> R,
                              private val callback: (R) -> Unit) : Runnable {
    override fun run() {
        executor.submit(ActionCallable())
    }

    inner class ActionCallable : Callable<Unit> {
        override fun call() {
            if (target.weakRef().get() != null && target.isAlive()) {
                // This call has no try, so an exception skips the callback and goes into the
                // Future that run does not keep.
                val result: R = action(target)
                val weakRef = target.weakRef().get()
                if (weakRef != null && target.isAlive()) {
                    val source = target.weakRef().get()
                    if (source != null) {
                        if (AsyncSchedulers.isMainThread()) {
                            callback(result)
                        } else {
                            AsyncSchedulers.handler().post(PostResult(source, weakRef, result))
                        }
                    }
                }
            }
        }

        inner class PostResult(private val source: Any, private val referent: Any, private val value: R) : Runnable {
            override fun run() {
                callback(value)
            }
        }
    }
}

/**
 * Same as SubmitTask, but an Exception from the action goes to failure. The same liveness rules
 * apply after the action runs.
 */
class SubmitTaskWithError<T, R>(private val executor: ExecutorService,
                                       private val target: WeakTarget<T>,
                                       private val action: (WeakTarget<T>) -> R,
                                       private val success: (R) -> Unit,
                                       private val failure: (Throwable) -> Unit) : Runnable {
    override fun run() {
        executor.submit(ErrorAwareCallable())
    }

    inner class ErrorAwareCallable : Callable<Unit> {
        override fun call() {
            if (target.weakRef().get() != null && target.isAlive()) {
                try {
                    val result: R = action(target)
                    val weakRef = target.weakRef().get()
                    if (weakRef != null && target.isAlive()) {
                        val source = target.weakRef().get()
                        if (source != null) {
                            if (AsyncSchedulers.isMainThread()) {
                                success(result)
                            } else {
                                AsyncSchedulers.handler().post(PostSuccess(source, weakRef, result))
                            }
                        }
                    }
                } catch (e: Exception) {
                    val weakRef = target.weakRef().get()
                    if (weakRef != null && target.isAlive()) {
                        val source = target.weakRef().get()
                        if (source != null) {
                            if (AsyncSchedulers.isMainThread()) {
                                failure(e)
                            } else {
                                AsyncSchedulers.handler().post(PostError(source, weakRef, e))
                            }
                        }
                    }
                }
            }
        }

        inner class PostSuccess(private val source: Any, private val referent: Any, private val value: R) : Runnable {
            override fun run() {
                success(value)
            }
        }

        inner class PostError(private val source: Any, private val referent: Any, private val error: Exception) : Runnable {
            override fun run() {
                failure(error)
            }
        }
    }
}
