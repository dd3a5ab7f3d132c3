/*
 * Shows the browser step of an OAuth implicit login in a WebView. When the view is created, it
 * reads the request of the view model's pending Browser interaction and loads its URL. Every
 * navigation is then checked against that request. When the request can handle a URL, that load is
 * stopped and completeBrowse finishes the interaction. Page titles go to the shared view model, a
 * progress bar follows page loads, and back presses walk the WebView history first.
 */
package com.lanredor.android.ui.opds.auth

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.lanredor.android.binding.CatalogOauthImplicitFragmentBinding
import com.lanredor.android.ui.common.BackPressHandler

class OauthLoginFragment : Fragment(), BackPressHandler {

    /**
     * Scoped to the activity, so the pending interaction and title are shared with the activity
     * rather than owned by this fragment.
     */
    private val viewModel: AuthenticationViewModel by activityViewModels()
    private lateinit var binding: CatalogOauthImplicitFragmentBinding

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Throws IllegalArgumentException unless the current interaction is a Browser one, so this
        // fragment must only be shown for that step.
        val requestData =
            requireNotNull(viewModel.interaction as? AuthenticationController.AuthenticationInteraction.Browser).request
        binding = CatalogOauthImplicitFragmentBinding.inflate(inflater, container, false)

        // Web view configuration
        val webView = binding.webView
        webView.settings.apply {
            javaScriptEnabled = true
            loadsImagesAutomatically = true
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            useWideViewPort = true
            loadWithOverviewMode = true
        }
        webView.setInitialScale(1)
        webView.settings.setSupportZoom(true)

        webView.setWebViewClient(object : WebViewClient() {
            // Sends the URL string to the String overload below, so both callbacks share one
            // check. A null request or URL returns false and the WebView loads it as usual.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return request?.url?.toString()?.let { shouldOverrideUrlLoading(view, url = it) } ?: false
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                binding.progressBar.isVisible = true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                binding.progressBar.isVisible = false
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Once the fragment is detached the view model is left alone, and the WebView
                // carries on loading.
                if (!isAdded) {
                    return false
                }

                // A null url is checked as the text "null". Returning true stops the WebView from
                // loading a URL the request can handle, and the pending interaction is completed.
                return requestData.canHandleUrl(url.toString()).also { canHandle ->
                    if (canHandle) {
                        viewModel.completeBrowse()
                    }
                }
            }
        })

        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                // The same guard keeps a detached fragment from changing the shared title.
                if (!isAdded) {
                    return
                }

                // Page titles that are only a URL are not shown
                viewModel.setTitle(title?.takeIf { !it.startsWith("http") }.orEmpty())
            }
        }
        webView.loadUrl(requestData.url)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun handleBackPress(): Boolean {
        // Back can arrive before onCreateView has run; false then lets the caller handle it.
        if (!::binding.isInitialized) {
            return false
        }

        val webView = binding.webView
        // True only when the WebView had a page to go back to; otherwise false hands the press
        // back to the caller.
        return if (webView.canGoBack()) {
            webView.goBack()
            true
        } else false
    }
}
