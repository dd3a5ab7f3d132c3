package mvp.library.base.presenter.core

/**
 * Presenter side of the MVP pair. A screen subscribes itself as the view once its presenter is
 * set, and unsubscribes when it is destroyed.
 */
interface BasePresenter<V> {
    fun subscribe(view: Any)
    fun unsubscribe()
}
