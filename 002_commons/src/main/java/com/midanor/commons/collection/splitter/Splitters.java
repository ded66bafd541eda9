package com.midanor.commons.collection.splitter;

import com.google.common.base.Splitter;

/**
 * Shared splitters.
 */
public class Splitters {
    /**
     * Splits on ".": "a.b" gives "a" and "b".
     */
    public static final Splitter DOT = Splitter.on('.');
}
