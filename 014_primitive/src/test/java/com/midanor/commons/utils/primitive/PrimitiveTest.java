/*
 * Tests Desensitize masking specs, SToL conversion of text, numbers, arrays, lists and maps to
 * Long, and Singletons keeping the first instance registered per key and type.
 */
package com.midanor.commons.utils.primitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class PrimitiveTest {

    @Test
    public void positionsMaskAndPad() {
        String phone = "13812345678";
        // "-4" masks the last four of eleven characters and keeps the first seven.
        assertEquals("1381234****", Desensitize.of(phone, "-4").toString());
        // The regex spec keeps 2 characters at each end of the 11 and masks the middle 7; the
        // shorter spec on the next line is expected to give the same.
        assertEquals("13*******78", Desensitize.of(phone, "/(.*)/1/2,2,*").toString());
        assertEquals("13*******78", Desensitize.of(phone, "/(.*)/1").toString());
        // Mask positions beyond the 2-character input pad it, giving ab and five '#'.
        assertEquals("ab#####", Desensitize.of("ab", "3,4,#").toString());
        assertEquals("1##", Desensitize.of("1", "/(\\d)/1/2,1,#").toString());
        assertEquals("ab**", Desensitize.of("abcd", "2").toString());
        // "-2,5" on six characters gives abcd and five '*', nine characters, longer than the
        // input.
        assertEquals("abcd*****", Desensitize.of("abcdef", "-2,5").toString());
        // The pattern has no match in abcd, yet the positions 0,2 still mask the first two
        // characters.
        assertEquals("**cd", Desensitize.of("abcd", "/x+/1/0,2").toString());
        // Null input gives an empty string, not null.
        assertEquals("", Desensitize.of(null, "-4").toString());
    }

    @Test
    public void textBecomesLongsAndMalformedTextThrows() throws Exception {
        assertEquals(Long.valueOf(12), SToL.to("12"));
        // Empty text gives null, a Double is truncated (3.9 gives 3), an unknown object gives
        // null, arrays keep null elements, and malformed text throws NumberFormatException.
        assertNull(SToL.to(""));
        assertEquals(Long.valueOf(3), SToL.to((Object) 3.9));
        assertNull(SToL.to((Object) new Object()));
        assertArrayEquals(new Long[]{1L, null}, SToL.to(new String[]{"1", null}));
        assertEquals(Arrays.asList(1L, 2L), SToL.to(new ArrayList<>(Arrays.asList("1", "2"))));
        Map<String, String> map = new HashMap<>();
        map.put("a", "5");
        assertEquals(Long.valueOf(5), SToL.to(map).get("a"));
        try {
            SToL.to("12a");
            throw new AssertionError("malformed text must throw");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void singletonsKeepTheFirstInstancePerTypeAndKey() {
        Singletons singletons = new Singletons();
        Object first = new Object();
        // A second register under the same key and type returns the first instance; a lookup under
        // another type misses.
        assertSame(first, singletons.register("k", String.class, first));
        assertSame(first, singletons.register("k", String.class, new Object()));
        assertNull(singletons.get("k", Integer.class));
        assertEquals(false, singletons.contains("k", Integer.class));
    }
}
