/*
 * Tests the chainable ArrayList, LinkedList, HashMap and HashSet of this package, whose mutators
 * return the collection itself. It also tests Sets.get, which returns a default when the index is
 * out of range, and how TolerantList and TolerantMap build collections from mismatched or null
 * input.
 */
package com.midanor.commons.lang;

import com.midanor.commons.utils.collection.TolerantList;
import com.midanor.commons.utils.collection.TolerantMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CollectionsTest {

    @Test
    public void chainableCollectionsReturnThemselves() {
        StringBuilder seen = new StringBuilder();
        // Trace: [3,1,2], insert 4 gives [3,1,2,4], insert 9 at 0 gives [9,3,1,2,4], update index
        // 1 to 5 gives [9,5,1,2,4], delete 9 gives [5,1,2,4], rank(null) sorts to [1,2,4,5],
        // delete index 0 gives [2,4,5]. Integer.valueOf picks the delete-by-value overload, while
        // the plain 0 deletes by index.
        ArrayList<Integer> list = ArrayList.of(3, 1, 2).insert(4).insert(0, 9).update(1, 5)
                .delete(Integer.valueOf(9)).rank(null).delete(0).foreach(seen::append);
        assertEquals(Arrays.asList(2, 4, 5), list);
        assertEquals("245", seen.toString());

        assertEquals(Arrays.asList("b", "a", "c"),
                LinkedList.of("a").append("b").insertN("c").insert0("x").delete0());
        assertEquals(Collections.singletonMap("k", 2),
                HashMap.of("k", 1).insert("j", 0).delete("j").update("k", 1, 2).update("absent", 3));
        assertEquals(new java.util.HashSet<>(Arrays.asList(1, 3)),
                HashSet.of(1, 2, 2).insert(3).delete(x -> x == 2));
        assertEquals("b", Sets.get(new Object[]{"a", "b"}, 1, "d"));
        // Index 1 of a one-element array is out of range, so the default d comes back instead of
        // an exception.
        assertEquals("d", Sets.get(new Object[]{"a"}, 1, "d"));
    }

    @Test
    public void tolerantBuildersPadAndDropTheOddKey() {
        assertEquals(Arrays.asList(1, 2), TolerantList.of(Arrays.asList(1, 2)));
        assertTrue(TolerantList.of((Object[]) null).isEmpty());

        // An odd number of arguments leaves b without a value, and b is dropped.
        Map<String, Object> auto = TolerantMap.auto("a", 1, "b");
        assertEquals(Collections.singletonMap("a", 1), auto);

        // With more keys than values, the extra keys map to null; with more values than keys, the
        // result is empty.
        Map<String, Integer> padded = TolerantMap.of(new String[]{"a", "b", "c"}, new Integer[]{1});
        assertEquals(3, padded.size());
        assertEquals(Integer.valueOf(1), padded.get("a"));
        assertTrue(padded.containsKey("c") && padded.get("c") == null);
        assertTrue(TolerantMap.of(new String[]{"a"}, new Integer[]{1, 2}).isEmpty());
    }
}
