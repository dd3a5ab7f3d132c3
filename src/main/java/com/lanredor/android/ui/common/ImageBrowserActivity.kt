package com.lanredor.android.ui.common

import android.content.Context
import android.content.Intent
import com.lanredor.android.R
import com.lanredor.android.ui.base.BaseToolbarActivity
import com.github.chrisbanes.photoview.PhotoView
import e.a.a.l_2

class ImageBrowserActivity : BaseToolbarActivity<e.c.a.b.f.c>(), e.c.a.b.c.b {

    companion object {
        private const val EXTRA_URL_KEY = "url"

        /**
         * url may be null. The extra is then absent and no image is loaded.
         */
        fun start(context: Context, url: String?) {
            val intent = Intent(context, ImageBrowserActivity::class.java)
            intent.putExtra(EXTRA_URL_KEY, url)
            context.startActivity(intent)
        }
    }

    var currentUrl: String? = null

    override fun initData() {
        setPresenter(e.c.a.b.f.c())
        // A missing intent or extra leaves currentUrl null.
        currentUrl = intent?.getStringExtra(EXTRA_URL_KEY)
    }

    override fun initViews() {
        super.initViews()

        // Without a URL the photo view is left empty.
        currentUrl?.let { url ->
            l_2.K(getContext())
                .D(url)
                .K(findViewById<PhotoView>(R.id.photo_view))
        }
    }

    override fun showErrorState() {
        showError(1006)
    }

    override fun getContentLayout(): Int = R.layout.activity_image_browser
}
