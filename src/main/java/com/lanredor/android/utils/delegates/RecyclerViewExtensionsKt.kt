/*
 * Lets a view holder reach its item view's Context and resolve string resources, with or without
 * format arguments.
 */
package com.lanredor.android.utils.delegates

import android.content.Context
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

val RecyclerView.ViewHolder.context: Context
    get() = this.itemView.context

fun RecyclerView.ViewHolder.getString(@StringRes resId: Int): String {
    return context.getString(resId)
}

fun RecyclerView.ViewHolder.getString(@StringRes resId: Int, vararg formatArgs: Any): String {
    return context.getString(resId, *formatArgs)
}
