package async.tasks

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The shared executor the tasks run on and the main-thread handler their results are posted to.
 */
object AsyncSchedulers {
    private val pool: ExecutorService by lazy { Executors.newCachedThreadPool() }
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun executor(): ExecutorService = pool

    fun handler(): Handler = mainHandler

    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
}

/**
 * Weak handle on the caller of a task. An activity is alive until it finishes, a fragment while it
 * is added, anything else while it is still reachable.
 */
class WeakTarget<T>(private val ref: WeakReference<T>) {
    fun weakRef(): WeakReference<T> = ref

    fun isAlive(): Boolean = when (val target = ref.get()) {
        null -> false
        is Activity -> !target.isFinishing && !target.isDestroyed
        is Fragment -> target.isAdded
        else -> true
    }
}
