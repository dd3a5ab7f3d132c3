/*
 * Gives bottom-sheet dialog fragments the same presenter-plus-LoadingPage scaffolding, tied to the
 * fragment view lifecycle. onCreateView runs initData, which must assign presenter, then
 * subscribes it and returns a LoadingPage built on the host activity; that page calls initViews
 * when its layout inflates. onViewCreated then calls loadData, and the page's retry action calls
 * loadData again, so subclasses keep their fetching there. onDestroy disposes the collected Rx
 * subscriptions and unsubscribes the presenter only if it was ever assigned.
 */
package com.lanredor.android.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanredor.android.utils.Logger
import com.lanredor.android.widgets.LoadingPage
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import mvp.base.view.contract.LifecycleAware
import mvp.base.view.contract.StateListener
import mvp.library.base.presenter.core.BasePresenter

abstract class BaseBottomSheetFragment<T : BasePresenter<*>> : BottomSheetDialogFragment(), LifecycleAware, StateListener {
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
        // activity!! throws if the fragment is not attached when its view is created.
        loadingPage = object : LoadingPage(activity!!) {
            override fun getLayoutId(): Int = this@BaseBottomSheetFragment.layoutResId

            override fun onLayoutInflated() {
                this@BaseBottomSheetFragment.initViews()
            }

            override fun onRetryClicked() {
                this@BaseBottomSheetFragment.loadData()
            }
        }
        return loadingPage
    }

    abstract fun initData()
    abstract val layoutResId: Int
    abstract fun initViews()
    abstract fun loadData()

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
        // Guards the case where the fragment is destroyed before onCreateView ran, so initData
        // never assigned presenter.
        if (this::presenter.isInitialized) {
            presenter.unsubscribe()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.logInfo("onViewCreated===================")
        // Runs after onCreateView returned the LoadingPage, so setState is usable inside loadData.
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
