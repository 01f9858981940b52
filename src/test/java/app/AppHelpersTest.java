package app;

import static org.junit.Assert.*;

import app.collections.ArrayCopyKtKt;
import app.collections.ArrayElementsKtKt;
import app.collections.VarargListKtKt;
import app.iterators.ArrayIteratorKtKt;
import app.iterators.CollectionToArrayKtKt;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import org.junit.Test;

/** J38 app.collections and J39 app.iterators. */
public class AppHelpersTest {

    @Test
    public void collectionsHelpersCopyFindAndList() {
        String[] strings = {"a", null, "b"};
        Object[] copy = ArrayCopyKtKt.copyToObjectArray(strings, true);
        assertNotSame(strings, copy);
        assertEquals(Object[].class, copy.getClass());
        Object[] objects = {"x"};
        assertSame(objects, ArrayCopyKtKt.copyToObjectArray(objects, true));
        assertNotSame(objects, ArrayCopyKtKt.copyToObjectArray(objects, false));

        assertEquals(1, ArrayElementsKtKt.indexOf(strings, null));
        assertEquals(2, ArrayElementsKtKt.indexOf(strings, "b"));
        assertEquals(-1, ArrayElementsKtKt.indexOf(strings, "c"));
        assertTrue(ArrayElementsKtKt.contains(strings, null));
        assertFalse(ArrayElementsKtKt.contains(new String[] {"a"}, null));

        assertEquals(Arrays.asList("a", "b"), VarargListKtKt.arrayListOf("a", "b"));
        List<String> empty = VarargListKtKt.arrayListOf();
        assertTrue(empty.isEmpty());
        empty.add("grows");
        assertEquals(1, empty.size());
    }

    @Test
    public void iteratorWalksArrayThenKeepsFailing() {
        Iterator<String> it = ArrayIteratorKtKt.iterator(new String[] {"a", "b"});
        assertEquals("a", it.next());
        assertEquals("b", it.next());
        assertFalse(it.hasNext());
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
        assertSame(big, CollectionToArrayKtKt.toArray(two, big));
        assertArrayEquals(new Object[] {"a", "b", null, "x"}, big);

        Object[] exact = new String[2];
        assertSame(exact, CollectionToArrayKtKt.toArray(two, exact));

        String[] small = new String[1];
        Object[] grown = CollectionToArrayKtKt.toArray(two, small);
        assertNotSame(small, grown);
        assertEquals(String[].class, grown.getClass());
        assertArrayEquals(new Object[] {"a", "b"}, grown);

        Object[] cleared = {"x", "y"};
        CollectionToArrayKtKt.toArray(Arrays.asList(), cleared);
        assertArrayEquals(new Object[] {null, "y"}, cleared);

        try {
            CollectionToArrayKtKt.toArray(two, null);
            fail("null array");
        } catch (NullPointerException expected) {
        }
    }
}
