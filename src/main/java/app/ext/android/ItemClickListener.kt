/*
 * Wraps a lambda as an AdapterView item-click listener, passing the adapter view, clicked row
 * view, its position and row id.
 */
package app.ext.android

import android.view.View
import android.widget.AdapterView

internal class ItemClickListener(
        private val listener: (adapter: AdapterView<*>, item: View, position: Int, id: Long) -> Unit
) : AdapterView.OnItemClickListener {

    override fun onItemClick(adapter: AdapterView<*>, item: View, position: Int, id: Long) = listener(adapter, item, position, id)
}
