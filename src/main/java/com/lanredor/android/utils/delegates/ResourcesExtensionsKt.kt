/*
 * Turns a missing string resource into null instead of an exception.
 */
package com.lanredor.android.utils.delegates

import android.content.res.Resources

fun Resources.getStringOrNull(id: Int): String? {
    return try { getString(id) } catch (ex: Resources.NotFoundException) { null }
}
