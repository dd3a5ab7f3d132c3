/*
 * Shows an onboarding step that lists the publications of a paged catalog feed, read from the URL
 * the fragment was built with, in a three-column grid. inflateContent sets up the grid and its
 * binding. onViewCreated then builds OpdsBooksViewModel from that URL, streams its paging data
 * into the adapter, and hides the progress bar once the feed emits. contentBinding is lateinit, so
 * inflateContent must run before the feed collector touches it. The Done action calls refreshState
 * on the step's viewModel.
 */
package com.lanredor.android.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.lanredor.android.R
import com.lanredor.android.binding.FragmentAddpublicationsBinding
import com.lanredor.android.ui.base2.LoadStateAdapter
import com.lanredor.android.ui.base2.ViewBinderPagingAdapter
import com.lanredor.android.ui.home.PublicationAdapter
import com.lanredor.android.ui.opds.OpdsBooksViewModel
import com.lanredor.android.utils.delegates.stringArg
import kotlinx.coroutines.flow.collect
import org.readium.r2.shared.publication.Publication

class AddPublicationsFragment : BaseStepFragment(
    R.string.add_books
) {

    companion object {

        /**
         * Sets url through its argument delegate right after construction, before the fragment is
         * attached.
         */
        fun newInstance(url: String): AddPublicationsFragment =
            AddPublicationsFragment().apply { this.url = url }

    }

    private lateinit var booksViewModel: OpdsBooksViewModel
    private lateinit var contentBinding: FragmentAddpublicationsBinding

    private var url: String by stringArg()

    /**
     * Wraps PublicationAdapter for paging data, and its listener ignores taps.
     */
    private val adapter = ViewBinderPagingAdapter(
        PublicationAdapter(
            layout = PublicationAdapter.Layout.OPDS,
            listener = PublicationListener()
        )
    )

    override fun inflateContent(inflater: LayoutInflater, container: ViewGroup) {
        contentBinding = FragmentAddpublicationsBinding.inflate(inflater, container, true)
        contentBinding.recyclerView.run {
            layoutManager = GridLayoutManager(
                requireActivity(),
                3
            )
            itemAnimator = DefaultItemAnimator()
            // The footer shows the paging load state, and its retry asks this same paging adapter
            // to retry the failed load.
            adapter = this@AddPublicationsFragment.adapter.withLoadStateFooter(LoadStateAdapter { this@AddPublicationsFragment.adapter.retry() })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val factory = OpdsBooksViewModel.OpdsBooksViewModelFactory(
            requireActivity(),
            url
        )

        booksViewModel = ViewModelProvider(this, factory)[OpdsBooksViewModel::class.java]

        val viewScope = viewLifecycleOwner.lifecycleScope

        val publications = booksViewModel.pagingData
        // Tied to the view lifecycle, so collection pauses below STARTED and ends when the view is
        // destroyed.
        viewScope.launchWhenStarted {
            publications.collect { result ->
                adapter.submitData(result)
            }
        }

        val feed = booksViewModel.feed
        viewScope.launchWhenStarted {
            // The emitted feed value is not read, and any emission just hides the progress bar.
            feed.collect {
                contentBinding.progressBar.isVisible = false
            }
        }

        setPrimaryAction(R.string.done) {
            viewModel.refreshState()
        }

    }

    private inner class PublicationListener : PublicationAdapter.Listener {
        /**
         * Taps do nothing, and returning false leaves long presses unconsumed.
         */
        override fun onPublicationClick(publication: Publication) = Unit
        override fun onPublicationLongClick(publication: Publication): Boolean = false
    }

}
