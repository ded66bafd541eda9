/*
 * Marks serializable types that expose a Long identifier through getId.
 */
package com.midanor.commons.common.model;

import java.io.Serializable;

/**
 * 数据索引标识
 */
public interface Indexable extends Serializable {
    Long getId();
}
