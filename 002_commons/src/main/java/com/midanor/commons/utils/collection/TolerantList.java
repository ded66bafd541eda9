package com.midanor.commons.utils.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <p>The type Tolerant list.</p>
 */
@Deprecated
public class TolerantList {
    /**
     * Of list.
     *
     * @param <T>   the type parameter
     * @param collection the collection
     * @return the list
     */
    public static final <T> List<T> of(Collection<T> collection){

        // Never returns null; the result is a new mutable ArrayList, so later changes to
        // collection do not affect it.
        if(null != collection && collection.size() > 0){
            List<T> list = new ArrayList<T>(collection.size());

            for(T t : collection){
                list.add(t);
            }

            return list;
        }

        // A fresh list on each call, so callers may add to it.
        return new ArrayList<T>(0);
    }

    /**
     * Of list.
     *
     * @param <T>   the type parameter
     * @param array the array
     * @return the list
     */
    public static final <T> List<T> of(T... array){
        // Null elements of the array are copied as they are; null or empty input yields a new
        // empty list.
        if(null != array && array.length > 0){
            List<T> list = new ArrayList<T>(array.length);

            for(T t : array){
                list.add(t);
            }

            return list;
        }

        return new ArrayList<T>(0);
    }
}
