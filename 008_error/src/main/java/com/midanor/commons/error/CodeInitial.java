/*
 * Uses reflection to write one Integer into a named field of each Code object held by the fields
 * that a class declares on one object.
 */
package com.midanor.commons.error;

import java.lang.reflect.Field;

public class CodeInitial {

    /**
     * Sets the given member of every non-null Code field declared by clazz on object to mid.
     */
    public static <T> void initial(Class<T> clazz, T object, String member, Integer mid) {
        // Only fields declared directly by clazz are scanned; inherited ones are not.
        Field[] fields = clazz.getDeclaredFields();
        Field midField;
        try {
            // If Code has no field with this name, nothing is changed.
            midField = Code.class.getDeclaredField(member);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        }
        midField.setAccessible(true);
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            field.setAccessible(true);
            // The match is exact, so fields declared as a subtype or supertype of Code are
            // skipped.
            if (field.getType() == Code.class) {
                try {
                    Code code = (Code)field.get(object);
                    if (null != code) {
                        midField.set(code, mid);
                    }
                } catch (IllegalAccessException e) {
                    // An access failure skips this field, and the loop goes on to the next one.
                    e.printStackTrace();
                }
            }
        }
    }
}
