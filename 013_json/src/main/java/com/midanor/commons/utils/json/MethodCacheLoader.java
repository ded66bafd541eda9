/*
 * Lazily builds and caches, for each class, a map from method name to one of the methods declared
 * directly on that class, excluding inherited ones. Callers get the shared cache through cache(),
 * and the first lookup for a class fills its entry. Entries are never evicted.
 */
package com.midanor.commons.utils.json;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MethodCacheLoader extends CacheLoader<Class<?>, Map<String, Method>> {
    private static final LoadingCache<Class<?>, Map<String, Method>> cache = CacheBuilder.newBuilder().build(
            new MethodCacheLoader());

    @Override
    public Map<String, Method> load(Class<?> key) throws Exception {
        Map<String, Method> map = new HashMap<>(1);
        Method[] methods = key.getDeclaredMethods();
        for (Method method : methods) {
            // Overloads share a name and putIfAbsent keeps the first one seen. Because
            // getDeclaredMethods returns methods in no specified order, which overload is kept is
            // not defined.
            map.putIfAbsent(method.getName(), method);
        }
        return map;
    }

    public static LoadingCache<Class<?>, Map<String, Method>> cache() {
        return cache;
    }
}
