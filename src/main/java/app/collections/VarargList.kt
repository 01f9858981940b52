/*
 * Builds an ArrayList from varargs, starting empty when none are given.
 */
package app.collections

fun <T> arrayListOf(vararg elements: T): ArrayList<T> = if (elements.size == 0) ArrayList() else ArrayList(elements.asList())
