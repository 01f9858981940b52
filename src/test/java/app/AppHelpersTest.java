/*
 * Checks the app.collections and app.iterators helpers from Java. Covered are copying arrays to
 * Object[], finding elements including null, building growable lists from varargs, and an iterator
 * that keeps failing past its end. It also checks toArray filling, end-marking and growing its
 * target array.
 */
package app;

import static org.junit.Assert.*;

import app.collections.ArrayCopyKt;
import app.collections.ArrayElementsKt;
import app.collections.VarargListKt;
import app.iterators.ArrayIteratorKt;
import app.iterators.CollectionToArrayKt;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import org.junit.Test;

/** The app.collections and app.iterators helpers. */
public class AppHelpersTest {

    @Test
    public void collectionsHelpersCopyFindAndList() {
        String[] strings = {"a", null, "b"};
        // A String[] comes back as a new array whose class is exactly Object[]. An Object[] comes
        // back as the same array only when the flag is true.
        Object[] copy = ArrayCopyKt.copyToObjectArray(strings, true);
        assertNotSame(strings, copy);
        assertEquals(Object[].class, copy.getClass());
        Object[] objects = {"x"};
        assertSame(objects, ArrayCopyKt.copyToObjectArray(objects, true));
        assertNotSame(objects, ArrayCopyKt.copyToObjectArray(objects, false));

        // null is matched like any other value: index 1 for the null at position 1, and -1 when
        // the value is absent.
        assertEquals(1, ArrayElementsKt.indexOf(strings, null));
        assertEquals(2, ArrayElementsKt.indexOf(strings, "b"));
        assertEquals(-1, ArrayElementsKt.indexOf(strings, "c"));
        assertTrue(ArrayElementsKt.contains(strings, null));
        assertFalse(ArrayElementsKt.contains(new String[] {"a"}, null));

        assertEquals(Arrays.asList("a", "b"), VarargListKt.arrayListOf("a", "b"));
        List<String> empty = VarargListKt.arrayListOf();
        assertTrue(empty.isEmpty());
        // Even the list built from no arguments must accept add, so it is growable rather than a
        // fixed empty list.
        empty.add("grows");
        assertEquals(1, empty.size());
    }

    @Test
    public void iteratorWalksArrayThenKeepsFailing() {
        Iterator<String> it = ArrayIteratorKt.iterator(new String[] {"a", "b"});
        assertEquals("a", it.next());
        assertEquals("b", it.next());
        assertFalse(it.hasNext());
        // The second round checks that a failed next does not make hasNext turn true.
        for (int i = 0; i < 2; i++) {
            try {
                it.next();
                fail("past the end");
            } catch (NoSuchElementException expected) {
            }
            assertFalse(it.hasNext());
        }
    }

    @Test
    public void toArrayReusesMarksEndAndGrows() {
        List<String> two = Arrays.asList("a", "b");
        Object[] big = {"x", "x", "x", "x"};
        // Given spare room, the elements fill the front of the same array and null goes right
        // after the last one, so slot 3 keeps "x".
        assertSame(big, CollectionToArrayKt.toArray(two, big));
        assertArrayEquals(new Object[] {"a", "b", null, "x"}, big);

        Object[] exact = new String[2];
        assertSame(exact, CollectionToArrayKt.toArray(two, exact));

        String[] small = new String[1];
        // When the array is too short, a new one of the same runtime type (String[]) and exact
        // length is returned.
        Object[] grown = CollectionToArrayKt.toArray(two, small);
        assertNotSame(small, grown);
        assertEquals(String[].class, grown.getClass());
        assertArrayEquals(new Object[] {"a", "b"}, grown);

        Object[] cleared = {"x", "y"};
        // An empty list writes only the end marker, null at index 0.
        CollectionToArrayKt.toArray(Arrays.asList(), cleared);
        assertArrayEquals(new Object[] {null, "y"}, cleared);

        try {
            CollectionToArrayKt.toArray(two, null);
            fail("null array");
        } catch (NullPointerException expected) {
        }
    }
}
