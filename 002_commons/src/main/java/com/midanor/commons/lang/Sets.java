package com.midanor.commons.lang;

/**
 * The set common utils
 */
public class Sets {

    /**
     * get the value from the objects list by index
     *
     * @param objects the objects list, may be null or empty
     * @param index the value index
     * @param <T> the value data type
     * @param defaultValue the default value
     * @return the value at the index, or the default value when the list is null or the index is out of range
     */
    public static<T> T get ( Object[] objects, int index, T defaultValue){
        // The cast is unchecked: a wrong T fails with ClassCastException at the caller's
        // assignment. A stored null is returned as null, not defaultValue.
        return null != objects && objects.length > index && index >= 0 ? (T)objects[index] : defaultValue;
    }

}
