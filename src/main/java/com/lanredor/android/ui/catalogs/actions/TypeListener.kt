/*
 * Callback receiving a selected type as a plain string.
 */
package com.lanredor.android.ui.catalogs.actions

interface TypeListener {
    fun onTypeSelected(type: String)
}
