package com.lanredor.android

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Robolectric makes a new application for every test; before it does, the app's singletons made for the last one
 * are dropped (registered in META-INF/services).
 */
class FreshSingletons : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() = TestBooks.reset()
}
