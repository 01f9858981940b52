/*
 * Returns the array as an Array<Any?>, copying it unless reuse is requested and its class already
 * matches.
 */
package app.collections

import java.util.Arrays

fun <T> Array<T>.copyToObjectArray(reuseIfObjectArray : Boolean): Array<Any?> {
    return if (!reuseIfObjectArray || this::class != Array<Any?>::class) Arrays.copyOf(this, size, Array<Any?>::class.java)
    else this as Array<Any?>
}
