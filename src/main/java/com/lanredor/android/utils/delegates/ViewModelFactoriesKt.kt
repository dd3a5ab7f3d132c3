/*
 * Builds a ViewModelProvider.Factory from a lambda; create calls the lambda only when the
 * requested class can hold a T, otherwise it throws.
 */
package com.lanredor.android.utils.delegates

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

inline fun <reified T : ViewModel> viewModelFactory(
    crossinline factory: () -> T
) = object : ViewModelProvider.Factory {
    override fun <V : ViewModel> create(modelClass: Class<V>): V {
        // Accepts T itself or any supertype, so asking for ViewModel also returns the T instance.
        if (modelClass.isAssignableFrom(T::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return factory() as V
        }
        throw IllegalAccessException("Unknown ViewModel class")
    }
}
