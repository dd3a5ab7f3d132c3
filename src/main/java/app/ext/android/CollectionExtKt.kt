package app.ext.android

// Explicit import so that list concatenation below uses the standard library, not the operator declared here
import kotlin.collections.plus

// Appends this item to the end of the list
operator fun <T> T.plus(list: List<T>): List<T> = list + listOf(this)

/**
 * Delegates to the standard dropLast(1), so an empty list returns empty instead of throwing.
 */
fun <T> List<T>.dropLast(): List<T> = dropLast(1)

fun <T> T.prependItem(list: List<T>): List<T> = listOf(this) + list

fun <T> List<T>.dropFirst(): List<T> = drop(1)

fun <T> Collection<T>.join() = joinWith()

/**
 * The delimiter goes only between elements: [1, 2, 3] gives "1,2,3"; an empty collection gives "".
 */
fun <T> Collection<T>.joinWith(delim: String = ","): String {
    if (isEmpty()) {
        return ""
    }
    val sb = StringBuilder()
    forEachIndexed { index, s ->
        if (index > 0) {
            sb.append(delim)
        }
        sb.append(s)
    }
    return sb.toString()
}

fun <K, V> Map<K, V>.joinEntries() = joinEntriesWith()

/**
 * Each entry is written as key=value, so {a=1, b=2} gives "a=1,b=2".
 */
fun <K, V> Map<K, V>.joinEntriesWith(delim: String = ","): String {
    if (isEmpty()) {
        return ""
    }
    return entries.map { entry ->
        "${entry.key}=${entry.value}"
    }.joinWith(delim)
}

fun <T> Array<T>.joinArray() = joinArrayWith()

fun <T> Array<T>.joinArrayWith(delim: String = ","): String {
    if (isEmpty()) {
        return ""
    }
    val sb = StringBuilder()
    forEachIndexed { index, s ->
        if (index > 0) {
            sb.append(delim)
        }
        sb.append(s)
    }
    return sb.toString()
}
