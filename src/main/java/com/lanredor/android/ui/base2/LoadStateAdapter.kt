/*
 * Renders the Paging load-state row. The adapter creates one holder per view from the page
 * load-state binding, and each bind sets the progress bar and retry button from the current
 * LoadState. The optional retry callback is passed from the adapter to every holder; when it is
 * null, the retry button never shows.
 */
package com.lanredor.android.ui.base2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.binding.ItemPageLoadStateBinding

/** Load state adapter showing a progress bar while loading and a retry button on error. */
class LoadStateAdapter(
    private val retry: (() -> Unit)? = null
) : androidx.paging.LoadStateAdapter<LoadStateAdapter.LoadStateViewHolder>() {

    override fun onBindViewHolder(holder: LoadStateViewHolder, loadState: LoadState) {
        holder.bindLoadState(loadState)
    }

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): LoadStateViewHolder {
        // The loadState argument is unused here because visibility is set on each bind, so a
        // recycled holder can show any state.
        return LoadStateViewHolder.create(parent, retry)
    }

    class LoadStateViewHolder(
        private val binding: ItemPageLoadStateBinding,
        private val retry: (() -> Unit)?
    ) : RecyclerView.ViewHolder(binding.root) {

        companion object {

            fun create(parent: ViewGroup, retry: (() -> Unit)?): LoadStateViewHolder {
                val binding = ItemPageLoadStateBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return LoadStateViewHolder(binding, retry)
            }
        }

        fun bindLoadState(state: LoadState) {
            binding.progressBar.isVisible = state is LoadState.Loading

            binding.retryButton.isVisible =
                (retry != null && state is LoadState.Error)

            // The listener is reset on each bind, and a click does nothing when retry is null.
            binding.retryButton.setOnClickListener {
                retry?.invoke()
            }
        }
    }
}
