/*
 * Holds named instances grouped by class in a two-level concurrent map, keeping the first instance
 * registered for each type and key. No method removes entries, so an inner map, once present,
 * stays.
 */
package com.midanor.commons.utils.primitive;

import java.util.concurrent.ConcurrentHashMap;

public class Singletons {
    private final ConcurrentHashMap<Class, ConcurrentHashMap<String, Object>> instances = new ConcurrentHashMap<>(0);

    public boolean contains(String key, Class<?> type) {
        if (instances.containsKey(type)) {
            return instances.get(type).containsKey(key);
        }
        return false;
    }

    /**
     * Returns the stored instance, which is an earlier one when the key was already taken, so
     * callers should use the return value.
     */
    public Object register(String key, Class type, Object instance) {
        instances.putIfAbsent(type, new ConcurrentHashMap<>(1));
        instances.get(type).putIfAbsent(key, instance);
        return instances.get(type).get(key);
    }

    public Object get(String key, Class<?> type) {
        if (instances.containsKey(type)) {
            return instances.get(type).get(key);
        }
        return null;
    }
}
