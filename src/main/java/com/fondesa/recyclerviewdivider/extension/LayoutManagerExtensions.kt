/*
 * Extension helpers that read orientation, span count, span sizes and line indices from any layout
 * manager, treating non-grid managers as one item per line with one span. getAccumulatedSpanInLine
 * builds on getGroupIndex and getSpanSize to total the spans used so far in an item's line.
 */
package com.fondesa.recyclerviewdivider.extension

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Managers other than linear or staggered count as [RecyclerView.VERTICAL].
 */
internal val RecyclerView.LayoutManager.orientation: Int
    get() = when (this) {
        is LinearLayoutManager -> orientation
        is StaggeredGridLayoutManager -> orientation
        else -> RecyclerView.VERTICAL
    }

internal val RecyclerView.LayoutManager.spanCount: Int
    get() = when (this) {
        is GridLayoutManager -> spanCount
        is StaggeredGridLayoutManager -> spanCount
        else -> 1
    }

internal fun RecyclerView.LayoutManager.getSpanSize(itemPosition: Int): Int = when (this) {
    is GridLayoutManager -> spanSizeLookup?.getSpanSize(itemPosition) ?: 1
    else -> 1
}

internal fun RecyclerView.LayoutManager.getGroupIndex(itemPosition: Int): Int = when (this) {
    is GridLayoutManager -> spanSizeLookup?.getSpanGroupIndex(itemPosition, spanCount) ?: itemPosition
    else -> itemPosition
}

internal fun RecyclerView.LayoutManager.getAccumulatedSpanInLine(
    spanSize: Int,
    itemPosition: Int,
    groupIndex: Int
): Int {
    // Walks back from the previous item while it shares the line; e.g. items 0–2 in group 0 with
    // sizes 1, 2, 1 give 1+2+1=4 for item 2, while non-grid managers yield just spanSize.
    return (spanSize + (itemPosition - 1).downTo(0)
        .takeWhile { getGroupIndex(it) == groupIndex }
        .map { getSpanSize(it) }
        .sum())
}

internal fun RecyclerView.LayoutManager.getGroupCount(itemCount: Int): Int = when (this) {
    is GridLayoutManager -> {
        val sizeLookup = spanSizeLookup
        val count = spanCount
        (0 until itemCount).count { sizeLookup.getSpanIndex(it, count) == 0 }
    }
    else -> itemCount
}
