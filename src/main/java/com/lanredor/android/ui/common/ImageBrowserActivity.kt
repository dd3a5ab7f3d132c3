/*
 * Full-screen image viewer. start() packs a URL into the launch Intent, initData() reads it back
 * into currentUrl, and initViews() has Glide load that URL into the zoomable PhotoView.
 */
package com.lanredor.android.ui.common

import android.content.Context
import android.content.Intent
import com.lanredor.android.R
import com.lanredor.android.ui.base.BaseToolbarActivity
import com.github.chrisbanes.photoview.PhotoView
import com.bumptech.glide.Glide
import app.book.contract.BaseView
import mvp.base.presenter.BasePresenterImpl

class ImageBrowserActivity : BaseToolbarActivity<BasePresenterImpl<BaseView>>(), BaseView {

    companion object {
        private const val EXTRA_URL_KEY = "url"

        fun start(context: Context, url: String?) {
            val intent = Intent(context, ImageBrowserActivity::class.java)
            intent.putExtra(EXTRA_URL_KEY, url)
            context.startActivity(intent)
        }
    }

    var currentUrl: String? = null

    override fun initData() {
        presenter = BasePresenterImpl()
        // Null when the activity was started without the extra or with a null URL.
        currentUrl = intent?.getStringExtra(EXTRA_URL_KEY)
    }

    override fun initViews() {
        super.initViews()

        // With no URL nothing is loaded and the view stays empty.
        currentUrl?.let { url ->
            Glide.with(context)
                .load(url)
                .into(findViewById<PhotoView>(R.id.photo_view))
        }
    }

    override fun showErrorState() {
        setState(1006)
    }

    override fun getContentLayout(): Int = R.layout.activity_image_browser
}
