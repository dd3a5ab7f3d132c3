/*
 * Treats two entries as the same catalog when their catalog hrefs match, and redraws one when any
 * field, isAlreadyAdded included, changes.
 */
package com.lanredor.android.ui.catalogs

import androidx.recyclerview.widget.DiffUtil

class RegistryCatalogDiffCallback : DiffUtil.ItemCallback<RegistryCatalog>() {

    override fun areItemsTheSame(oldItem: RegistryCatalog, newItem: RegistryCatalog): Boolean =
        oldItem.catalogLink.href == newItem.catalogLink.href

    override fun areContentsTheSame(oldItem: RegistryCatalog, newItem: RegistryCatalog): Boolean =
        oldItem == newItem
}
