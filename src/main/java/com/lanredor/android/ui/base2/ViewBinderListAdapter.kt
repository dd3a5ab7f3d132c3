/*
 * Adapts one ViewBinder to a ListAdapter for single-type lists. Holder creation, binding, attach
 * and detach callbacks, and DiffUtil comparisons all go to the same binder. The diff callback
 * forwards identity, content and payload checks, so the binder's rules decide which rows move,
 * rebind or get partial payload updates.
 */
package com.lanredor.android.ui.base2

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

class ViewBinderListAdapter<M : Any, VH : RecyclerView.ViewHolder>(
    private val binder: ViewBinder<M, VH>
) : ListAdapter<M, VH>(BinderDiffCallback(binder)) {

    override fun onBindViewHolder(holder: VH, position: Int) {
        binder.bindViewHolder(getItem(position), holder)
    }

    /**
     * viewType is ignored because there is only one binder, so every row uses the same holder
     * type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return binder.createViewHolder(parent)
    }

    override fun onViewAttachedToWindow(holder: VH) {
        binder.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: VH) {
        binder.onViewDetachedFromWindow(holder)
    }

    /** Submits a copy of mutable lists, other lists as they are. */
    override fun submitList(list: List<M>?) {
        // Mutable lists are copied with toList so that the caller's later edits cannot alter the
        // list being diffed. A resubmitted, mutated instance then still counts as a new list.
        super.submitList(if (list is MutableList<M>) list.toList() else list)
    }

    /** Submits a copy of mutable lists, other lists as they are. */
    override fun submitList(list: List<M>?, commitCallback: Runnable?) {
        super.submitList(if (list is MutableList<M>) list.toList() else list, commitCallback)
    }

    private class BinderDiffCallback<M : Any>(private val binder: ViewBinder<M, *>) :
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
