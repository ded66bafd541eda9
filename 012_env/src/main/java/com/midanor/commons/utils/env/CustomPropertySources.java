/*
 * Keeps property sources both in a name-keyed map, used by contains and get, and in a list whose
 * order drives iteration, so binders see sources in insertion order. clear empties both together
 * and put keeps them in step.
 */
package com.midanor.commons.utils.env;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.core.env.PropertySource;
import org.springframework.core.env.PropertySources;

public class CustomPropertySources implements PropertySources {

    private final Map<String, PropertySource<?>> propertySourceMap = new ConcurrentHashMap<>();

    /**
     * Iteration follows insertion order, and a source that is put again moves to the end.
     */
    private final List<PropertySource<?>> sources = new ArrayList<>();

    public boolean contains(String name) {
        return propertySourceMap.containsKey(name);
    }

    public PropertySource<?> get(String name) {
        return propertySourceMap.get(name);
    }

    public Iterator<PropertySource<?>> iterator() {
        return sources.iterator();
    }

    public void clear() {
        sources.clear();
        propertySourceMap.clear();
    }

    /**
     * A repeated name replaces the older source in both, and the new one is iterated last.
     */
    public void put(PropertySource<?> propertySource) {
        propertySourceMap.put(propertySource.getName(), propertySource);
        // List removal uses PropertySource equality, which compares names, so an older source with
        // the same name is dropped.
        sources.remove(propertySource);
        sources.add(propertySource);
    }

    /**
     * 提供顺序相加式构造
     *
     * @param sources 自定义属性资源
     * @return 关联资源
     */
    public static CustomPropertySources of(PropertySource<?>... sources) {
        CustomPropertySources cps = new CustomPropertySources();
        // A null array yields an empty set; sources are added in argument order.
        if (null != sources) {
            for (PropertySource<?> ps : sources) {
                cps.put(ps);
            }
        }
        return cps;
    }
}
