package com.midanor.commons.collection.joiner;

import com.google.common.base.Joiner;

/**
 * Shared joiners.
 */
public class Joiners {
    /**
     * Joins with "_": ("a", 1) gives "a_1".
     */
    public static final Joiner UNDER = Joiner.on('_');
}
