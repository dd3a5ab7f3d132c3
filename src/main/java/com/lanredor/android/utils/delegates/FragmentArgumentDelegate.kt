/*
 * Backs Fragment properties with entries in the fragment's arguments Bundle, keyed by property
 * name, through caller-supplied getter and setter functions.
 */
package com.lanredor.android.utils.delegates

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property delegate for [Fragment] arguments.
 */
class FragmentArgumentDelegate<T : Any?>(
  private val defaultValue: T? = null,
  private val getter: Bundle.(name: String) -> T?,
  private val setter: Bundle.(name: String, value: T) -> Unit
) : ReadWriteProperty<Fragment, T> {

  override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
    return try {
      val value = thisRef.arguments?.let { getter(it, property.name) }
      // A missing Bundle or a null value throws here, as do getter failures; the catch returns
      // defaultValue when it is set and otherwise rethrows.
      requireNotNull(value)
    } catch (e: Exception) {
      if (defaultValue != null) {
        return defaultValue
      }
      throw e
    }
  }

  override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
    setter(thisRef.mustArguments(), property.name, value)
  }
}
