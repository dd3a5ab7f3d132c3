/*
 * Shows RegistryCatalog entries in a RecyclerView and lets RegistryCatalogDiffCallback work out
 * what changed when a new list is submitted. Each row shows the title and a done or add icon
 * chosen by isAlreadyAdded. A click on the row passes its item to the callback given to the
 * adapter.
 */
package com.lanredor.android.ui.catalogs

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.binding.CatalogRegistryItemBinding

class CatalogAdapter(private val onClick: (RegistryCatalog) -> Unit) :
    ListAdapter<RegistryCatalog, CatalogAdapter.CatalogViewHolder>(
        RegistryCatalogDiffCallback()
    ) {

    override fun onBindViewHolder(holder: CatalogViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, onClick)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CatalogViewHolder {
        return CatalogViewHolder.create(parent)
    }

    class CatalogViewHolder private constructor(val binding: CatalogRegistryItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: RegistryCatalog, onClick: (RegistryCatalog) -> Unit) {
            binding.title.text = item.title
            // The icon is set again on every bind, so a recycled row never keeps the icon of the
            // item it showed before.
            binding.icon.setImageResource(if (item.isAlreadyAdded) R.drawable.ic_done else R.drawable.ic_add)
            binding.root.setOnClickListener {
                onClick(item)
            }
        }

        companion object {

            fun create(parent: ViewGroup): CatalogViewHolder {
                // attachToRoot is false because RecyclerView adds the row view itself, and parent
                // is passed only so the root's layout params are resolved.
                val binding = CatalogRegistryItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return CatalogViewHolder(binding)
            }
        }
    }
}
