/*
 * Helpers for fragment argument bundles: factory functions that pair a default with a Bundle
 * reader and writer for FragmentArgumentDelegate, lazy lookups by key, and builders that attach a
 * new arguments bundle. The lazy helpers read once on first access and cache the result, without
 * thread-safety locking.
 */
package com.lanredor.android.utils.delegates

import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import java.io.Serializable

/**
 * The containsKey check returns null for a missing key instead of reading it as false.
 */
fun booleanArg(defaultValue: Boolean? = null): FragmentArgumentDelegate<Boolean> =
        FragmentArgumentDelegate(defaultValue, { k -> if (containsKey(k)) getBoolean(k) else null }, { k, v -> putBoolean(k, v) })

/** Returns the fragment's arguments, creating and attaching an empty bundle when there are none. */
fun Fragment.mustArguments(): Bundle {
    // The new bundle is assigned to arguments, so later writes go into the fragment's own bundle.
    return arguments ?: Bundle().apply { arguments = this }
}

/** Lazily reads [key] from the arguments, falling back to [defaultValue] when the lookup fails. */
fun <T : Any> Fragment.arg(key: String, defaultValue: T? = null): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) {
    try {
        // Throws when the fragment has no arguments bundle or the key holds no value.
        requireNotNull(requireNotNull(arguments).get(key)) as T
    } catch (exception: Exception) {
        // With no default, the original failure is rethrown.
        defaultValue ?: throw exception
    }
}

/**
 * Yields null when there are no arguments or the key holds no value.
 */
fun <T : Any> Fragment.argOrNull(key: String): Lazy<T?> = lazy(LazyThreadSafetyMode.NONE) {
    arguments?.get(key) as? T
}

/**
 * As with booleanArg, a missing key reads as null rather than zero.
 */
fun intArg(defaultValue: Int? = null): FragmentArgumentDelegate<Int> =
        FragmentArgumentDelegate(defaultValue, { k -> if (containsKey(k)) getInt(k) else null }, { k, v -> putInt(k, v) })

fun <T : Parcelable> parcelableArg(defaultValue: T? = null): FragmentArgumentDelegate<T> =
        FragmentArgumentDelegate(defaultValue, { k -> getParcelable<T>(k) }, { k, v -> putParcelable(k, v) })

/**
 * The list is copied into an ArrayList on write and back to a read-only List on read.
 */
fun <T : Parcelable> parcelableListArg(defaultValue: List<T> = emptyList()): FragmentArgumentDelegate<List<T>> =
        FragmentArgumentDelegate(
                defaultValue,
                { k -> getParcelableArrayList<T>(k)?.toList() },
                { k, v -> putParcelableArrayList(k, ArrayList(v)) }
        )

fun <T : Serializable> serializableArg(defaultValue: T? = null): FragmentArgumentDelegate<T> =
        FragmentArgumentDelegate(defaultValue, { k -> getSerializable(k) as? T }, { k, v -> putSerializable(k, v) })

fun stringArg(defaultValue: String? = null): FragmentArgumentDelegate<String> =
        FragmentArgumentDelegate(defaultValue, { k -> getString(k) }, { k, v -> putString(k, v) })

/**
 * Replaces any existing arguments with a new bundle filled by argsBuilder and returns the same
 * fragment for chaining.
 */
fun <T : Fragment> T.withArgs(argsBuilder: Bundle.() -> Unit): T =
        this.apply { arguments = Bundle().apply(argsBuilder) }
