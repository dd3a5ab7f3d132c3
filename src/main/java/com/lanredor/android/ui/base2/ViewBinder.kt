package com.lanredor.android.ui.base2

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Renders and diffs one model type [M] with holders of type [VH]. The binder adapters pass their
 * RecyclerView callbacks here.
 */
interface ViewBinder<M : Any, VH : RecyclerView.ViewHolder> {

    // RecyclerView boilerplate
    fun createViewHolder(parent: ViewGroup): VH

    // View Holders
    fun bindViewHolder(item: M, holder: VH)

    /**
     * Attach and detach hooks are optional and do nothing by default.
     */
    fun onViewAttachedToWindow(holder: VH) {}
    fun onViewDetachedFromWindow(holder: VH) {}

    // Different items
    /**
     * This method should return true if [oldItem] and [newItem] represent the same object.
     */
    fun areItemsTheSame(oldItem: M, newItem: M): Boolean

    // Item Content
    /**
     * Called by [androidx.recyclerview.widget.DiffUtil] to decide whether two items have the same contents.
     *
     * This method is called only if [areItemsTheSame] returns true for these items.
     */
    fun areContentsTheSame(oldItem: M, newItem: M): Boolean

    /**
     * Returns a payload describing the change between [oldItem] and [newItem], passed to
     * `onBindViewHolder` so that only part of the ViewHolder needs re-binding.
     *
     * This method is called only if [areItemsTheSame] returns `true` and
     * [areContentsTheSame] returns `false` for the given pair.
     */
    fun getChangePayload(oldItem: M, newItem: M): Any? = null
}
