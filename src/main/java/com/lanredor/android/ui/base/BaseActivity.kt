/*
 * Provides a generic activity base that ties a presenter of type T and a LoadingPage wrapper into
 * the activity lifecycle. onCreate registers the activity with DeApplication, runs the subclass's
 * initData, then subscribes the presenter and installs a LoadingPage. That page takes its layout
 * from layoutResId and calls initViews once inflated. setState pushes state codes into the page,
 * and addDisposable collects Rx subscriptions that onDestroy disposes while unsubscribing the
 * presenter and deregistering the activity.
 */
package com.lanredor.android.ui.base

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lanredor.android.app.DeApplication
import com.lanredor.android.widgets.LoadingPage
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import mvp.base.view.contract.LifecycleAware
import mvp.base.view.contract.StateListener
import mvp.library.base.presenter.core.BasePresenter

abstract class BaseActivity<T : BasePresenter<*>> : AppCompatActivity(), LifecycleAware, StateListener {
    /**
     * Not assigned here, so initData must set it before onCreate reaches presenter.subscribe,
     * unless initData finishes the activity first.
     */
    lateinit var presenter: T
    var loadingPage: LoadingPage? = null
    lateinit var context: Context
    val disposables = CompositeDisposable()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this

        DeApplication.instance.addActivity(this)
        initData()
        // initData() may already have finished the activity; show an empty view then
        if (isFinishing) {
            val view = View(this)
            setContentView(view)
            return
        }
        presenter.subscribe(this)

        loadingPage = object : LoadingPage(this) {
            override fun getLayoutId(): Int = this@BaseActivity.layoutResId

            override fun onLayoutInflated() {
                this@BaseActivity.initViews()
            }

            override fun onRetryClicked() {
                this@BaseActivity.showErrorState()
            }
        }
        setContentView(loadingPage)

        showErrorState()
    }

    abstract fun initData()
    abstract val layoutResId: Int
    abstract fun initViews()

    override fun onDestroy() {
        super.onDestroy()
        DeApplication.instance.removeActivity(this)
        // Once this composite is disposed, any disposable added to it later is disposed at once
        // instead of kept.
        disposables.dispose()
        presenter.unsubscribe()
    }

    open fun showErrorState() {
        setState(1006)
    }

    override fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun setState(state: Int) {
        // The non-null assertion means setState throws if called before onCreate has built
        // loadingPage, for example from initData or after the early finish path.
        loadingPage!!.state = state
        loadingPage!!.updateViewVisibility()
    }
}
