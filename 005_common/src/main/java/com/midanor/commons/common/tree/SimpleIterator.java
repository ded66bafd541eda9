/*
 * Callback for SimpleTree.foreach, given each payload and the deque of subtrees still pending.
 */
package com.midanor.commons.common.tree;

import java.io.Serializable;
import java.util.Deque;

public interface SimpleIterator<K, T extends Serializable> {
    void apply(T node, Deque<SimpleTree<K, T>> ctx);
}
