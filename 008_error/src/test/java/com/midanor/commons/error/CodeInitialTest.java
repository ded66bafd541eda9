/*
 * Tests that CodeInitial sets a named property on the Code fields of an object.
 */
package com.midanor.commons.error;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CodeInitialTest {
    static class Codes {
        Code first = new Code();
        Code second = new Code();
        Code unset = null;
        Object other = new Code();
    }

    @Test
    public void moduleIdReachesEveryCodeField() {
        Codes codes = new Codes();
        // first and second are declared as Code and get mid 42; unset is null and is passed over;
        // other holds a Code but is declared Object, so it stays unset.
        CodeInitial.initial(Codes.class, codes, "mid", 42);
        assertEquals(Integer.valueOf(42), codes.first.getMid());
        assertEquals(Integer.valueOf(42), codes.second.getMid());
        assertNull(((Code) codes.other).getMid());

        // An unknown property name changes nothing and throws nothing.
        CodeInitial.initial(Codes.class, codes, "nope", 7);
        assertEquals(Integer.valueOf(42), codes.first.getMid());
    }
}
