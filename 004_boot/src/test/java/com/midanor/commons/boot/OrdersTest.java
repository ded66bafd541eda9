/*
 * Tests Orders, which gives a calling class an order value, either placed after a predecessor
 * class or taken from a level.
 */
package com.midanor.commons.boot;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class OrdersTest {
    static class First {
        static int order() {
            return Orders.order();
        }
    }

    static class Second {
        static int order() {
            return Orders.order(First.class, 2);
        }
    }

    static class Middle {
        static int order() {
            return Orders.order(Orders.LEVEL.MIDDLE);
        }
    }

    static class Lowest {
        static int order() {
            return Orders.order(Orders.LEVEL.LOWEST);
        }
    }

    @Test
    public void callerGetsAFixedOrderAfterItsPredecessor() {
        // Second asks to follow First with argument 2 and gets 300 before First has asked for its
        // own 100; the repeated call shows the value stays fixed.
        assertEquals(300, Second.order());
        assertEquals(100, First.order());
        assertEquals(300, Second.order());
        // MIDDLE gives half of Integer.MAX_VALUE plus 100, that is 1073741823 + 100; LOWEST gives
        // Integer.MAX_VALUE itself.
        assertEquals((Integer.MAX_VALUE >> 1) + 100, Middle.order());
        assertEquals(Integer.MAX_VALUE, Lowest.order());
    }
}
