package com.fondesa.recyclerviewdivider.c

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Managers other than linear or staggered count as 1.
 */
internal fun RecyclerView.LayoutManager.d(): Int = when (this) {
    is LinearLayoutManager -> orientation
    is StaggeredGridLayoutManager -> orientation
    else -> 1
}

internal fun RecyclerView.LayoutManager.e(): Int = when (this) {
    is GridLayoutManager -> spanCount
    is StaggeredGridLayoutManager -> spanCount
    else -> 1
}

/**
 * Non-grid managers, or a grid without a lookup, use span 1.
 */
internal fun RecyclerView.LayoutManager.f(itemPosition: Int): Int = when (this) {
    is GridLayoutManager -> spanSizeLookup?.getSpanSize(itemPosition) ?: 1
    else -> 1
}

/**
 * Outside a grid, each item forms its own group.
 */
internal fun RecyclerView.LayoutManager.c(itemPosition: Int): Int = when (this) {
    is GridLayoutManager -> spanSizeLookup?.getSpanGroupIndex(itemPosition, spanCount) ?: itemPosition
    else -> itemPosition
}

internal fun RecyclerView.LayoutManager.a(
    spanSize: Int,
    itemPosition: Int,
    groupIndex: Int
): Int {
    // Adds spans of earlier items while they stay in groupIndex. Example: spans 1,1 before
    // position 2, spanSize 1 gives 3.
    return (spanSize + (itemPosition - 1).downTo(0)
        .takeWhile { c(it) == groupIndex }
        .map { f(it) }
        .sum())
}

/**
 * Non-grid managers return itemCount unchanged.
 */
internal fun RecyclerView.LayoutManager.b(itemCount: Int): Int = when (this) {
    is GridLayoutManager -> {
        val sizeLookup = spanSizeLookup
        val count = spanCount
        (0 until itemCount).count { sizeLookup.getSpanIndex(it, count) == 0 }
    }
    else -> itemCount
}
