/*
 * Holds one registration record: a service type, its instance, a version and a group, plus a free
 * map of extra attributes. Every setter and put return the same Entry, so calls can be chained,
 * and the getters hand back whatever was last stored.
 */
package com.midanor.commons.boot;

import java.util.HashMap;
import java.util.Map;

public final class Entry<T> {

    protected Class<T> type;
    protected String version;
    protected String group;
    protected T instance;

    /**
     * Attributes start empty. put replaces any earlier value under the same key, and get returns
     * null for a key that was never put.
     */
    private Map<String, Object> attributes = new HashMap<>(0);

    public Entry(Class<T> type, T instance, String version, String group) {
        this.type = type;
        this.version = version;
        this.group = group;
        this.instance = instance;
    }

    public Entry<T> put(String attribute, Object value) {
        attributes.put(attribute, value);
        return this;
    }

    public Object get(String attribute) {
        return attributes.get(attribute);
    }

    public Entry<T> setType(Class<T> type) {
        this.type = type;
        return this;
    }

    public Entry<T> setVersion(String version) {
        this.version = version;
        return this;
    }

    public Entry<T> setGroup(String group) {
        this.group = group;
        return this;
    }

    public Entry<T> setInstance(T instance) {
        this.instance = instance;
        return this;
    }

    public Class<T> getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public String getGroup() {
        return group;
    }

    public T getInstance() {
        return instance;
    }
}
