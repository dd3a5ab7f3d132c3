// Stand-in for the shared part of Readium's EPUB and PDF navigator fragments (not served by any
// registry here): nothing is rendered. The current locator moves over the publication's positions
// (go, goForward, goBackward) and a tap on the view is reported to the listener.
package org.readium.r2.navigator

import android.annotation.SuppressLint
import android.graphics.PointF
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.positions

abstract class PositionsNavigatorFragment(
    protected val publication: Publication,
    initialLocator: Locator?,
    private val onTap: ((PointF) -> Boolean)?
) : Fragment(), Navigator {

    private val positions: List<Locator> by lazy { runBlocking { publication.positions() } }

    private val _currentLocator = MutableStateFlow(
        initialLocator?.let { resolve(it) } ?: positions.firstOrNull()
        ?: publication.readingOrder.first().let { Locator(href = it.href, type = it.type ?: "") }
    )
    override val currentLocator: StateFlow<Locator> get() = _currentLocator

    /** Fills the position and total progression of [locator] from the position it falls in. */
    private fun resolve(locator: Locator): Locator? {
        if (publication.readingOrder.none { it.href == locator.href }) return null
        val progression = locator.locations.progression ?: 0.0
        val match = positions.lastOrNull {
            it.href == locator.href && (it.locations.progression ?: 0.0) <= progression
        } ?: positions.firstOrNull { it.href == locator.href } ?: return locator
        return locator.copy(
            locations = locator.locations.copy(
                position = locator.locations.position ?: match.locations.position,
                totalProgression = locator.locations.totalProgression ?: match.locations.totalProgression
            )
        )
    }

    /**
     * The animated flag is ignored here, and the locator changes at once; Readium's navigators can
     * animate the move when it is true.
     */
    override fun go(locator: Locator, animated: Boolean): Boolean {
        _currentLocator.value = resolve(locator) ?: return false
        return true
    }

    override fun goForward(animated: Boolean): Boolean = step(1)

    override fun goBackward(animated: Boolean): Boolean = step(-1)

    private fun step(delta: Int): Boolean {
        val index = positions.indexOfFirst { it.locations.position == currentLocator.value.locations.position }
        _currentLocator.value = positions.getOrNull(index + delta) ?: return false
        return true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnTouchListener { _, event ->
            event.action == MotionEvent.ACTION_UP && onTap?.invoke(PointF(event.x, event.y)) == true
        }
    }

    companion object {
        internal inline fun <reified F : Fragment> factory(crossinline create: () -> F): FragmentFactory =
            object : FragmentFactory() {
                override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                    if (className == F::class.java.name) create() else super.instantiate(classLoader, className)
            }
    }
}
