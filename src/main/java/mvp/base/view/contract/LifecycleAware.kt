package mvp.base.view.contract

import io.reactivex.disposables.Disposable

/**
 * A view that owns Rx subscriptions and disposes them when it goes away.
 */
interface LifecycleAware {
    fun addDisposable(disposable: Disposable)
}
