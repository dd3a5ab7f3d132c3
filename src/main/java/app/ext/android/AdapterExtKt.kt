/*
 * Factory extensions that build an ItemAdapter from the activity, a row layout and a per-item bind
 * lambda, then preload items from a collection, set or array.
 */
package app.ext.android

import android.app.Activity
import app.ext.adapter.ItemAdapter
import app.ext.adapter.ItemHolder

fun <T> Activity.createListAdapter(
    layoutId: Int,
    items: Collection<T>,
    bind: ItemHolder.(T) -> Unit
) = createAdapter(layoutId, bind).apply { updateItems(items) }

fun <T> Activity.createListAdapterSet(
    layoutId: Int,
    items: Set<T>,
    bind: ItemHolder.(T) -> Unit
) = createAdapter(layoutId, bind).apply { updateItems(items) }

fun <T> Activity.createAdapter(
    layoutId: Int,
    bind: ItemHolder.(T) -> Unit
) = ItemAdapter(this, layoutId, bind)

/**
 * asList gives a list backed by the array, matching the collection overloads.
 */
fun <T> Activity.createArrayAdapter(
    layoutId: Int,
    items: Array<T>,
    bind: ItemHolder.(T) -> Unit
) = createAdapter(layoutId, bind).apply { updateItems(items.asList()) }
