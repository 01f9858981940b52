package app.iterators

private val EMPTY_ARRAY = arrayOfNulls<Any>(0);
/**
 * Returns an array with all elements of [collection], reusing [array] when it is large enough.
 */
fun toArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        // A null after the last element marks the end; here there are no elements.
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    val iterator = collection.iterator()
    // Size can disagree with iteration, so an empty iterator is handled like size zero.
    if (!iterator.hasNext()) {
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    // create new array with size hint but without actual elements (to preserve types)
    var result = if (size <= array.size)
        array
    else
        java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) {
                return result
            }
            // grow by about half, capped just below Int.MAX_VALUE
            var newCapacity = (i * 3 + 1) ushr 1
            if (newCapacity <= i) {
                if (i >= 2147483645) throw OutOfMemoryError()
                newCapacity = 2147483645
            }
            result = java.util.Arrays.copyOf(result, newCapacity)
        } else if (!iterator.hasNext()) {
            return if (result === array) {
                // A null marks the end when the caller's array has room to spare.
                array[i] = null
                array
            }
            else {
                // Trim the grown array to the i elements actually written.
                java.util.Arrays.copyOf(result, i)
            }
        }
    }
}
