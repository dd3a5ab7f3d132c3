// Stand-in for Readium's org.readium.r2.navigator.epub.EpubNavigatorFragment (not served by any
// registry here): an EPUB "reader" that renders nothing. Its resource pager holds one page web view
// (the app's "webView" id, when the app defines it) that keeps the user settings sent to it.
package org.readium.r2.navigator.epub

import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentFactory
import org.readium.r2.navigator.PositionsNavigatorFragment
import org.readium.r2.navigator.R2WebView
import org.readium.r2.navigator.pager.R2ViewPager
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

class EpubNavigatorFragment private constructor(
    publication: Publication,
    val baseUrl: String,
    initialLocator: Locator?,
    listener: Listener?
) : PositionsNavigatorFragment(publication, initialLocator, listener?.let { it::onTap }) {

    interface Listener {
        fun onTap(point: PointF): Boolean = false
    }

    val resourcePager: R2ViewPager by lazy {
        R2ViewPager(requireContext()).apply {
            val webViewId = resources.getIdentifier("webView", "id", context.packageName)
            if (webViewId != 0) addView(R2WebView(context).apply { id = webViewId })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        resourcePager

    companion object {
        fun createFactory(
            publication: Publication,
            baseUrl: String,
            initialLocator: Locator? = null,
            listener: Listener? = null
        ): FragmentFactory = factory { EpubNavigatorFragment(publication, baseUrl, initialLocator, listener) }
    }
}
