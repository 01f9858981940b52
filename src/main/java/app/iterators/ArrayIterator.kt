/*
 * Read-only iterator that walks an array from index 0; the top-level iterator function wraps an
 * array in it.
 */
package app.iterators

/**
 * An iterator over an array.
 */
internal class ArrayIterator<T>(private val array: Array<T>) : Iterator<T> {
    private var index = 0
    override fun hasNext(): Boolean = index < array.size
    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undo the increment so a failed next() leaves the position unchanged, then report the
            // end as NoSuchElementException.
            index--
            throw NoSuchElementException(e.message)
        }
    }

    fun remove() {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

}

fun <T> iterator(array: Array<T>) : Iterator<T> = ArrayIterator(array)
