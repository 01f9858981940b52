package app.iterators

/**
 * Each call returns a new iterator starting at index zero.
 */
fun <T> iterator(array: Array<T>) : Iterator<T> = ArrayIterator(array)
