/*
 * Lazy view lookups by id for activities, views, fragments and view holders; each runs once on
 * first access, caches the view and throws if the id is not found.
 */
package com.lanredor.android.utils.delegates

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

fun <T : View> Activity.viewId(@IdRes res: Int, ): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) {
    this.findViewById<T>(res)!!
}

fun <T : View> View.viewId(@IdRes res: Int): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) {
    this.findViewById<T>(res)!!
}

fun <T : View> Fragment.viewId(@IdRes res: Int): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) {
    // Must first be read after the fragment's view exists, otherwise requireNotNull throws.
    requireNotNull(this.view).findViewById<T>(res)!!
}

fun <T : View> RecyclerView.ViewHolder.viewId(@IdRes res: Int): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) {
    this.itemView.findViewById<T>(res)!!
}
