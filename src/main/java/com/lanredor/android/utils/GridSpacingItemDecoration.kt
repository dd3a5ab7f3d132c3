/*
 * Spaces items of a RecyclerView grid with spanCount columns, splitting each gap between
 * neighbouring columns so every cell gets the same total horizontal inset; includeEdge also pads
 * the outer edges.
 */
package com.lanredor.android.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount

        if (includeEdge) {
            // With spanCount 3 and spacing 30, columns get left/right 30/10, 20/20, 10/30.
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount

            // Only the first row gets a top gap here, since every row adds a bottom gap below
            // itself.
            if (position < spanCount) {
                outRect.top = spacing
            }

            outRect.bottom = spacing
        } else {
            // With spanCount 3 and spacing 30, columns get left/right 0/20, 10/10, 20/0.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount

            if (position >= spanCount) {
                outRect.top = spacing
            }
        }
    }
}
