/*
 * Declares a strategy that, given a SimpleTree and any object, returns one of its subtrees.
 */
package com.midanor.commons.common.tree;

import java.io.Serializable;

/**
 * 父级节点查询定位器
 */
public interface Locator<K, T extends Serializable> {
    SimpleTree<K, T> locate(SimpleTree<K, T> tree,Object node);
}
