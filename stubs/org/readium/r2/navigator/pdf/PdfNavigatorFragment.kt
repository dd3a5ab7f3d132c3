// Stand-in for Readium's org.readium.r2.navigator.pdf.PdfNavigatorFragment (not served by any
// registry here): a PDF "reader" that renders nothing. It reads the document when its view is
// created and reports a resource that cannot be read to the listener.
package org.readium.r2.navigator.pdf

import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentFactory
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.readium.r2.navigator.PositionsNavigatorFragment
import org.readium.r2.shared.fetcher.Resource
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

class PdfNavigatorFragment private constructor(
    publication: Publication,
    initialLocator: Locator?,
    private val listener: Listener?
) : PositionsNavigatorFragment(publication, initialLocator, listener?.let { it::onTap }) {

    interface Listener {
        fun onResourceLoadFailed(link: Link, error: Resource.Exception) {}
        fun onTap(point: PointF): Boolean = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(requireContext())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the first reading-order resource is read, and its bytes are thrown away; Readium's
        // PDF navigator opens the document and shows its pages.
        val link = publication.readingOrder.firstOrNull() ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) { publication.get(link).read() }
                .onFailure { listener?.onResourceLoadFailed(link, it) }
        }
    }

    companion object {
        fun createFactory(publication: Publication, initialLocator: Locator? = null, listener: Listener? = null): FragmentFactory =
            factory { PdfNavigatorFragment(publication, initialLocator, listener) }
    }
}
