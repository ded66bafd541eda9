/*
 * Checks through reflection whether an object's fields are non-null: all fields its runtime class
 * declares, a named subset, or all but a named subset. Only fields declared by that class itself
 * are seen, not inherited ones; a check returns false at the first null field, and a null object
 * throws NullPointerException at getClass.
 */
package com.midanor.commons.common.util;

import java.lang.reflect.Field;
import java.util.Arrays;

public class NullCheckUtil {
    public static Boolean isNotNull(Object object) {
        Boolean isNotNull = true;
        Class classType = object.getClass();
        // Includes private and static fields; primitive fields are boxed and so never null.
        Field[] fields = classType.getDeclaredFields();
        for (Field field : fields) {
            try
            {
                field.setAccessible(true);
                Object member = field.get(object);
                if (member == null) {
                    isNotNull = false;
                    break;
                }
            }
            catch (IllegalAccessException e)
            {
                // An unreadable field counts as null, but the loop goes on.
                e.printStackTrace();
                isNotNull = false;
            }
        }
        return isNotNull;
    }

    public static Boolean isNotNull(Object object, String[] memberNames) {
        Boolean isNotNull = true;
        Class classType = object.getClass();
        for (String memberName : memberNames) {
            try
            {
                // An unknown name throws NoSuchFieldException, which the catch below turns into
                // false.
                Field field = classType.getDeclaredField(memberName);
                field.setAccessible(true);
                Object member = field.get(object);

                if (member == null) {
                    isNotNull = false;
                    break;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                isNotNull = false;
            }
        }

        return isNotNull;
    }

    public static Boolean isNotNullExcept(Object object, String[] memberNames) {
        Boolean isNotNull = true;
        Class classType = object.getClass();
        Field[] fields = classType.getDeclaredFields();
        for (Field field : fields) {
            try
            {
                // Excluded names must equal the field names exactly.
                if (Arrays.asList(memberNames).contains(field.getName())) continue;
                field.setAccessible(true);
                Object member = field.get(object);
                if (member == null) {
                    isNotNull = false;
                    break;
                }
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
                isNotNull = false;
            }
        }
        return isNotNull;
    }
}
