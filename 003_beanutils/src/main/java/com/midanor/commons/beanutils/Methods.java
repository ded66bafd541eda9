/*
 * Caches one Members table per class for setter names and another for getter names, each built by
 * Guava on the first lookup and then reused. The loader reads only the class's declared members,
 * so inherited ones are absent. Fields are indexed first and then the methods that pass
 * SetterGetter.legal, so a method replaces a field under a shared key.
 */
package com.midanor.commons.beanutils;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class Methods {

    public static final LoadingCache<Class<?>, Members> setters = CacheBuilder.newBuilder().build(new MethodCacheLoader(SetterGetter.SETTER));
    public static final LoadingCache<Class<?>, Members> getters = CacheBuilder.newBuilder().build(new MethodCacheLoader(SetterGetter.GETTER));

    private static class MethodCacheLoader extends CacheLoader<Class<?>, Members> {
        private final SetterGetter sg;

        MethodCacheLoader(SetterGetter sg) {
            this.sg = sg;
        }

        @Override
        public Members load(Class<?> key) throws Exception {
            Members members = new Members(sg);
            Field[] fields = key.getDeclaredFields();
            for (Field field : fields) {
                // Only a field whose modifiers are exactly public reaches accessibles; static,
                // final or non-public fields go to the fields map only.
                if (field.getModifiers() == Modifier.PUBLIC) members.accessible(field);
                else members.field(field);
            }
            Method[] methods = key.getDeclaredMethods();
            for (Method method : methods) {
                if (sg.legal(method.getName())) members.accessible(method);
            }
            return members;
        }

    }

}
