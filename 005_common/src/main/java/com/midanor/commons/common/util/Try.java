/*
 * Reads a value from nested maps along a path split from the key by Splitters.DOT, returning null
 * when the path leaves the maps.
 */
package com.midanor.commons.common.util;

import com.midanor.commons.collection.splitter.Splitters;

import java.util.Iterator;
import java.util.Map;

public class Try {
    public static <T> T get(Map<String, Object> collection, String key) {
        Iterator<String> clue = Splitters.DOT.split(key).iterator();

        Object current = collection;
        while (clue.hasNext()) {
            // A null or non-Map value before the last segment ends the walk with null; the last
            // segment's value may be of any type.
            if (current == null || !(current instanceof Map<?, ?>)) {
                return null;
            }

            current = ((Map<?, ?>) current).get(clue.next());
        }

        // The cast is unchecked, so a wrong T shows up as ClassCastException where the caller uses
        // the result.
        return (T) current;
    }
}
