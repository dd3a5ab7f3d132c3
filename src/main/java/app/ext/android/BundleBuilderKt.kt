/*
 * Builders that create a Bundle through one of its constructors, run the configuring lambda on it,
 * and return it.
 */
package app.ext.android

import android.os.Bundle

fun buildBundleWithCapacity(capacity: Int, body: Bundle.() -> Unit): Bundle =
    Bundle(capacity).apply(body)

fun buildBundleFrom(from: Bundle?, body: Bundle.() -> Unit): Bundle =
    Bundle(from).apply(body)

fun buildBundleWithLoader(loader: ClassLoader, body: Bundle.() -> Unit): Bundle =
    Bundle(loader).apply(body)

fun buildEmptyBundle(body: Bundle.() -> Unit): Bundle =
    Bundle().apply(body)
