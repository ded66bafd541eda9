package com.midanor.commons.utils.collection;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>The type Tolerant map.</p>
 */
@Deprecated
public class TolerantMap {
    /**
     * Of map.
     *
     * @param <K>   the type parameter
     * @param <V>   the type parameter
     * @param key   the key
     * @param value the value
     * @return the map
     */
    public static <K,V> Map<K,V> of(K[] key, V[] value){
        HashMap<K, V> map = new HashMap<K, V>(0);

        // Short value arrays pad with null: keys {a,b,c}, values {1} give {a=1,b=null,c=null}. If
        // value is longer, e.g. keys {a}, values {1,2}, the map is empty.
        if(null != key && null != value && key.length >= value.length){
            for(int i=0; i<key.length; i++){
                V v = i >= value.length ? null : value[i];
                // A repeated key keeps the value from its last position.
                map.put(key[i], v);
            }

            return map;
        }

        return map;

    }

    /**
     * Auto map.
     *
     * @param <K>        the type parameter
     * @param <V>        the type parameter
     * @param keyValues the key values
     * @return the map
     */
    public static <K,V> Map<K,V> auto(Object... keyValues){
        if(null == keyValues){
            return new HashMap<K, V>(0);
        }

        HashMap<K, V> map = new HashMap<K, V>(keyValues.length);

        Object k = null;

        // Pairs are read as key, value; an odd trailing key is dropped, so auto("a",1,"b") gives
        // {a=1}.
        for(int i=0; i<keyValues.length; i++){

            // odd positions hold values, even positions hold keys
            if((i & 0x00000001) == 1){
                Object v = keyValues[i];
                // The casts are unchecked; a type mismatch surfaces only when the caller reads the
                // entry.
                map.put((K)k, (V)v);
            }
            else{
                k = keyValues[i];
            }
        }

        return map;
    }

    /**
     * Of map.
     *
     * @param keyValues the key values
     * @return the map
     */
    public static Map<String,Object> of(Object... keyValues){
        // Delegates to auto, so the same pairing and trailing-key rules apply.
        return auto(keyValues);
    }
}
