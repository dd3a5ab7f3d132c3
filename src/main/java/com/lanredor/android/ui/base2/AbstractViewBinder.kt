/*
 * Implements createViewHolder for binders with a single layout: it inflates layoutId, then lets
 * the subclass wrap the view in its holder.
 */
package com.lanredor.android.ui.base2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

abstract class AbstractViewBinder<M : Any, VH : RecyclerView.ViewHolder>(
    @LayoutRes private val layoutId: Int
) : ViewBinder<M, VH> {

    abstract fun createHolder(view: View): VH

    override fun createViewHolder(parent: ViewGroup): VH {
        // The view is inflated against parent for layout params but not attached, because
        // RecyclerView attaches it itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(layoutId, parent, false)
        return createHolder(view)
    }
}
