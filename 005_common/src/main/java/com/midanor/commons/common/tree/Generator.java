package com.midanor.commons.common.tree;

import java.io.Serializable;

/**
 * Gives the index keys of a node: its own key and its parent's key. SimpleTree keeps one index per
 * generator name.
 */
public interface Generator<K, T extends Serializable> {
    String getName();

    K key(T node);

    K parent(T node);
}
