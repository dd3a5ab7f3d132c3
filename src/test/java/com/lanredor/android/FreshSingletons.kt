package com.lanredor.android

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Robolectric makes a new application for every test; before it does, the app's singletons made for the last one
 * are dropped (registered in META-INF/services). Robolectric sets no default uncaught-exception handler, and
 * Crashlytics' handler passes exceptions on to it: one that rethrows keeps their cause in the test's failure.
 */
class FreshSingletons : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        Thread.setDefaultUncaughtExceptionHandler { _, e -> throw e }
        TestBooks.reset()
    }
}
