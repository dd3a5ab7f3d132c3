/*
 * Callback for a click or a long click on a collection item.
 */
package com.lanredor.android.ui.bookshelf.listener

import com.lanredor.android.data.database.bean.MCollection

interface CollectionListener {
    fun onCollectionClick(collection: MCollection)
    fun onCollectionLongClick(collection: MCollection)
}
