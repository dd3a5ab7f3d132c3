// Stand-in for Readium's org.readium.r2.shared.UserProperties and its property kinds (not served by
// any registry here): reading settings sent to the EPUB pages as CSS variables.
package org.readium.r2.shared

import java.math.BigDecimal
import org.json.JSONObject

abstract class UserProperty(val ref: String, val name: String) {
    /** The CSS value, e.g. "100%" or "readium-scroll-on". */
    abstract override fun toString(): String

    val json: JSONObject get() = JSONObject().put("name", name).put("value", toString())
}

class Enumerable(var index: Int, private val values: List<String>, ref: String, name: String) : UserProperty(ref, name) {
    override fun toString(): String = values.getOrElse(index) { "" }
}

class Incremental(
    var value: Float,
    private val min: Float,
    private val max: Float,
    private val step: Float,
    private val suffix: String,
    ref: String,
    name: String
) : UserProperty(ref, name) {
    /**
     * This clamps to max, so 2.9 plus a step of 0.25 with max 3 gives 3. Readium's Incremental
     * skips a step that would pass max and stays at 2.9. decrement here likewise clamps to min.
     */
    fun increment() { value = (value + step).coerceAtMost(max) }
    fun decrement() { value = (value - step).coerceAtLeast(min) }
    override fun toString(): String = BigDecimal(value.toString()).stripTrailingZeros().toPlainString() + suffix
}

class Switchable(private val onValue: String, private val offValue: String, var on: Boolean, ref: String, name: String) :
    UserProperty(ref, name) {
    override fun toString(): String = if (on) onValue else offValue
}

class UserProperties {
    val properties: MutableList<UserProperty> = mutableListOf()

    fun addSwitchable(onValue: String, offValue: String, on: Boolean, ref: String, name: String) {
        properties.add(Switchable(onValue, offValue, on, ref, name))
    }

    fun addEnumerable(index: Int, values: List<String>, ref: String, name: String) {
        properties.add(Enumerable(index, values, ref, name))
    }

    fun addIncremental(value: Float, min: Float, max: Float, step: Float, suffix: String, ref: String, name: String) {
        properties.add(Incremental(value, min, max, step, suffix, ref, name))
    }

    fun getByRef(ref: String): UserProperty = properties.first { it.ref == ref }
}
