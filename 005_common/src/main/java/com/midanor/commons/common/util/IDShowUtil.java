/*
 * Builds display IDs by writing each part as a zero-padded decimal field, joining the fields and
 * parsing the result as a long.
 */
package com.midanor.commons.common.util;

public class IDShowUtil {
    public static final long KEY_MASK = 999L;

    public static long convertToShowID(long type, long key, long id) {
        // Example: type 1, key 23, id 456 give 1, 023 and 000000000000456, parsed as
        // 1023000000000000456; the widths are minimums, so a wider part lengthens the number.
        String tmp = String.format("%01d%03d%015d", type, key, id);
        return Long.valueOf(tmp);
    }

    public static long convertToShowID(long type, long key1, long key2, long id) {
        String tmp = String.format("%01d%03d%03d%012d", type, key1, key2, id);
        return Long.valueOf(tmp);
    }
}
