/*
 * Keeps its own list of items, replaced wholesale by updateItems, and binds each row by running
 * the caller's bind lambda with the row's holder as receiver.
 */
package app.ext.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A list adapter that inflates one layout per item and binds it with [bind]. */
class ItemAdapter<T>(private val context: Context, private val layoutId: Int, private val bind: ItemHolder.(T) -> Unit) :
    RecyclerView.Adapter<ItemHolder>() {
    private val items = mutableListOf<T>()

    /**
     * Copies the elements into the adapter's list, so later changes to the passed collection show
     * only after another call; notifyDataSetChanged then rebinds every visible row.
     */
    fun updateItems(newItems: Collection<T>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: ItemHolder, position: Int) = holder.bind(items[position])

    override fun getItemCount() = items.size
}

class ItemHolder(view: View) : RecyclerView.ViewHolder(view)
