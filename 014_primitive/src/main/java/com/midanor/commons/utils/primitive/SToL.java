/*
 * Converts strings and other values to Long, singly or across arrays, collections and maps, with
 * each container form delegating element by element to the single-value conversions. Null or empty
 * strings become null elements rather than errors, while non-numeric text throws
 * NumberFormatException.
 */
package com.midanor.commons.utils.primitive;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class SToL {
    public static Long to(String value) {
        if (value == null || value.length() <= 0) return null;
        return Long.valueOf(value);
    }

    public static Long to(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof Number) {
            // Fractional numbers are truncated, e.g. 3.9 gives 3.
            return ((Number) value).longValue();
        } else if (value instanceof CharSequence) {
            return to(value.toString());
        } else {
            // Any other type yields null instead of throwing.
            return null;
        }
    }

    public static Long[] to(String[] from) {
        if (from == null) {
            // A null array gives an empty array, unlike the collection and map forms, which return
            // null.
            return new Long[0];
        }
        Long[] to = new Long[from.length];
        for (int i = 0; i < from.length; i++) {
            to[i] = to(from[i]);
        }
        return to;
    }

    public static Collection<Long> to(Collection<String> from) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        if (from == null) return null;
        // The result is a new instance of the source's own class, made through its public
        // constructor taking an int capacity; a class without one, such as TreeSet, throws
        // NoSuchMethodException.
        Collection<Long> to = (Collection<Long>) from.getClass().getConstructor(int.class).newInstance(from.size());
        for (String e : from) {
            to.add(to(e));
        }
        return to;
    }

    public static <K> Map<K, Long> to(Map<K, String> from) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        if (from == null) return null;
        Iterator<K> iterator = from.keySet().iterator();
        // Same reflective copy as for collections, so a HashMap works but a TreeMap throws
        // NoSuchMethodException.
        Map<K, Long> to = (Map<K, Long>) from.getClass().getConstructor(int.class).newInstance(from.size());
        while (iterator.hasNext()) {
            K key = iterator.next();
            to.put(key, to(from.get(key)));
        }
        return to;
    }
}
