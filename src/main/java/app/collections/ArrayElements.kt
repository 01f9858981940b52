/*
 * Linear search over an array: indexOf returns the first matching position or -1, checking nulls
 * separately and others with ==, and contains tests that result.
 */
package app.collections

operator fun <T> Array<out T>.contains(element: T): Boolean = indexOf(element) >= 0

fun <T> Array<out T>.indexOf(element: T) :Int {
    if (element == null) {
        for (index in indices) {
            if (this[index] == null) return index
        }
    } else {
        for (index in indices) {
            if (element == this[index]) return index
        }
    }
    return -1
}
