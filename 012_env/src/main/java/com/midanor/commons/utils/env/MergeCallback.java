/*
 * Decides the merged value for one changed key during a merge.
 */
package com.midanor.commons.utils.env;

public interface MergeCallback<K, V> {
    V callback(K key, V old, V update);
}
