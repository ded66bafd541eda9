/*
 * Gathers type names in the order they are inserted, keeps duplicates, and returns the same live
 * list.
 */
package com.midanor.commons.processor;

import java.util.ArrayList;
import java.util.List;

public class MetadataCollector {
    final List<String> metadatas = new ArrayList<String>(1);
    public void insert(String type) {
        metadatas.add(type);
    }

    public List<String> getMetadatas() {
        return metadatas;
    }
}
