package mvp.base.presenter

import mvp.library.base.presenter.core.BasePresenter

/**
 * Holds the subscribed view; view is null before subscribe and after unsubscribe.
 */
open class BasePresenterImpl<V> : BasePresenter<V> {
    var view: V? = null

    @Suppress("UNCHECKED_CAST")
    override fun subscribe(view: Any) {
        this.view = view as V
    }

    override fun unsubscribe() {
        view = null
    }
}
