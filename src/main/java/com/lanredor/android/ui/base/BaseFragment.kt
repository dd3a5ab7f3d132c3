/*
 * Gives plain fragments the same presenter-plus-LoadingPage scaffolding as the activity base,
 * driven by the view lifecycle. onCreateView runs initData, which must assign presenter, then
 * subscribes it and returns a LoadingPage on the host activity whose inflation callback runs
 * initViews. onViewCreated and the page's retry action both call loadData, which by default only
 * sets a state code. onDestroy disposes collected Rx subscriptions and unsubscribes the presenter
 * when it was assigned.
 */
package com.lanredor.android.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lanredor.android.utils.Logger
import com.lanredor.android.widgets.LoadingPage
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import mvp.base.view.contract.LifecycleAware
import mvp.base.view.contract.StateListener
import mvp.library.base.presenter.core.BasePresenter

abstract class BaseFragment<T : BasePresenter<*>> : Fragment(), LifecycleAware, StateListener {
    lateinit var presenter: T
    var loadingPage: LoadingPage? = null
    val disposables = CompositeDisposable()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initData()
        presenter.subscribe(this)
        // activity!! throws if the fragment is detached when the view is created.
        loadingPage = object : LoadingPage(activity!!) {
            override fun getLayoutId(): Int = this@BaseFragment.layoutResId

            override fun onLayoutInflated() {
                this@BaseFragment.initViews()
            }

            override fun onRetryClicked() {
                this@BaseFragment.loadData()
            }
        }
        return loadingPage
    }

    abstract fun initData()
    abstract val layoutResId: Int
    abstract fun initViews()
    /**
     * The default passes code 1006 to setState. It runs from onViewCreated and from every retry
     * click, so overriding it changes both paths.
     */
    open fun loadData() {
        setState(1006)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
        // Skips unsubscribe when the fragment was destroyed before onCreateView, since presenter
        // is lateinit and initData never ran.
        if (this::presenter.isInitialized) {
            presenter.unsubscribe()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.logInfo("onViewCreated===================")
        loadData()
    }

    override fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun setState(state: Int) {
        loadingPage!!.state = state
        loadingPage!!.updateViewVisibility()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
