/*
 * Checks that ArgsFilter.prepend puts the value in front of a matching --key=value argument,
 * joined with a comma, and passes the other arguments through unchanged. For a system property
 * that is already set it does the same only once, and an unset property stays unset.
 */
package com.midanor.commons.utils.args;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ArgsFilterTest {
    @Test
    public void valueIsPrependedToTheArgumentAndTheSystemProperty() {
        System.setProperty("args.test.set", "dev");
        String[] out = ArgsFilter.prepend(new String[]{"--spring.profiles.active=dev", "--other=1", "plain", "--x"},
                "spring.profiles.active", "base");
        assertArrayEquals(new String[]{"--spring.profiles.active=base,dev", "--other=1", "plain", "--x"}, out);

        ArgsFilter.prepend(new String[0], "args.test.set", "base");
        assertEquals("base,dev", System.getProperty("args.test.set"));
        // A second prepend leaves "base,dev" as it is, so the value is never added twice.
        ArgsFilter.prepend(new String[0], "args.test.set", "base");
        assertEquals("base,dev", System.getProperty("args.test.set"));
        ArgsFilter.prepend(new String[0], "args.test.unset", "base");
        assertNull(System.getProperty("args.test.unset"));
    }
}
