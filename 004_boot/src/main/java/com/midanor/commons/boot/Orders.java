/*
 * Hands out an integer sort order for each calling class, computes it once and caches it in a
 * static map. The order is a level base plus step times 100, or a predecessor class's order plus
 * step times 100, with the predecessor resolved recursively.
 */
package com.midanor.commons.boot;

import java.util.concurrent.ConcurrentHashMap;

public class Orders {

    private static final int SCOPE = 100;

    public enum LEVEL {

        HIGHEST(0),

        MIDDLE(Integer.MAX_VALUE >> 1),

        LOWEST(Integer.MAX_VALUE);

        public final int VALUE;

        LEVEL(int value) {
            VALUE = value;
        }
    }

    private static final ConcurrentHashMap<Class<?>, Integer> ORDERS = new ConcurrentHashMap<>(0);

    public static int order(Object... o) {
        Class<?> current = null;
        try {
            // Index 2 of the stack trace is the method that called order, so the order belongs to
            // the caller and not to Orders.
            current = Class.forName(Thread.currentThread().getStackTrace()[2].getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Class<?> prev = null;
        LEVEL level = LEVEL.HIGHEST;
        int step = 1;
        if (null != o) for (final Object obj : o) {
            if (obj instanceof Class) prev = (Class) obj;
            else if (obj instanceof LEVEL) level = (LEVEL) obj;
            else if (obj instanceof Integer) step = (Integer) obj;
        }
        // The recursive order(prev) call sees Orders itself as its caller, so the predecessor
        // becomes the class being ordered.
        if (current.equals(Orders.class) && prev != null) {
            current = prev;
            prev = null;
        }
        // Only the first call for a class computes a value; later calls return the cached one
        // whatever arguments they pass.
        if (!ORDERS.containsKey(current)) {
            long order;
            // For example, if A has order 100 and B names A as its predecessor with step 2, B gets
            // 100 + 2 * 100 = 300. The sum is kept within int, so LOWEST stays the lowest.
            if (null != prev) /* shift */ order = order(prev) + ((long) step * SCOPE);
            else order = level.VALUE + ((long) step * SCOPE);
            ORDERS.put(current, (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, order)));
        }
        return ORDERS.get(current);
    }
}
