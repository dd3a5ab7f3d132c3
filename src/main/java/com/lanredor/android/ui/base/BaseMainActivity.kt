/*
 * Extends BaseActivity with a fixed navigation shell layout and a coroutine scope bound to
 * Dispatchers.Main. initViews inflates the subclass's contentLayoutId into the shell's
 * contentLayout frame, and coroutines launched on this activity run on the main thread.
 */
package com.lanredor.android.ui.base

import android.widget.FrameLayout
import com.lanredor.android.R
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import mvp.library.base.presenter.core.BasePresenter

abstract class BaseMainActivity<T : BasePresenter<*>> : BaseActivity<T>(), CoroutineScope {
    var permissionRequest: RxPermissions? = null
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    override fun onBackPressed() {
        super.onBackPressed()
    }
    override val layoutResId: Int
        get() = R.layout.activity_base_navigation

    override fun initViews() {
        // Runs from LoadingPage's inflation callback, so the shell layout holding contentLayout
        // already exists.
        val container: FrameLayout = findViewById(R.id.contentLayout);
        val inflater = layoutInflater
        inflater.inflate(contentLayoutId, container)
    }

    abstract val contentLayoutId: Int
}
