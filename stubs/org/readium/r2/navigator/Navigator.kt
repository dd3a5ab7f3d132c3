// Stand-in for Readium's org.readium.r2.navigator.Navigator (not served by any registry here):
// the state a reading screen observes (the current locator) and the moves it asks for.
package org.readium.r2.navigator

import kotlinx.coroutines.flow.StateFlow
import org.readium.r2.shared.publication.Locator

interface Navigator {
    val currentLocator: StateFlow<Locator>
    fun go(locator: Locator, animated: Boolean = false): Boolean
    fun goForward(animated: Boolean = false): Boolean
    fun goBackward(animated: Boolean = false): Boolean
}
