// Stand-in for Readium's org.readium.r2.shared.util.MapWithDefaultCompanion (not served by any
// registry here): a companion base that looks an enum entry up by key, with a default.
package org.readium.r2.shared.util

open class MapWithDefaultCompanion<K, E>(elements: Array<E>, keySelector: (E) -> K, val default: E) {

    private val map: Map<K, E> = elements.associateBy(keySelector)

    fun get(key: K?): E? = key?.let { map[it] }

    operator fun invoke(key: K?): E = get(key) ?: default
}
