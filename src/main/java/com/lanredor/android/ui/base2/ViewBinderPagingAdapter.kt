/*
 * Adapts one ViewBinder to a PagingDataAdapter. Items come from the submitted PagingData, and
 * holder creation, binding, attach and detach, and diffing all go to the binder. A row whose item
 * is still a null placeholder is left unbound, so a recycled holder keeps its previous content
 * until the item loads.
 */
package com.lanredor.android.ui.base2

import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

class ViewBinderPagingAdapter<M : Any, VH : RecyclerView.ViewHolder>(
    private val binder: ViewBinder<M, VH>
) : PagingDataAdapter<M, VH>(PagingDiffCallback<M>(binder)) {

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = getItem(position) ?: return
        // getItem returns null for a placeholder that is not loaded yet. Accessing a position also
        // tells Paging which items are in use, which drives loading further pages.
        binder.bindViewHolder(item, holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // viewType is ignored, so placeholders and loaded items share the binder's single holder
        // type.
        return binder.createViewHolder(parent)
    }

    override fun onViewAttachedToWindow(holder: VH) {
        binder.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: VH) {
        binder.onViewDetachedFromWindow(holder)
    }

    /**
     * Forwards every DiffUtil check to the binder, so its identity rule decides which rows survive
     * a PagingData refresh.
     */
    private class PagingDiffCallback<M : Any>(private val binder: ViewBinder<M, *>) :
        DiffUtil.ItemCallback<M>() {

        override fun areItemsTheSame(
            oldItem: M,
            newItem: M
        ): Boolean {
            return binder.areItemsTheSame(oldItem, newItem)
        }

        override fun areContentsTheSame(
            oldItem: M,
            newItem: M
        ): Boolean {
            return binder.areContentsTheSame(oldItem, newItem)
        }

        override fun getChangePayload(oldItem: M, newItem: M): Any? {
            return binder.getChangePayload(oldItem, newItem)
        }
    }

}
