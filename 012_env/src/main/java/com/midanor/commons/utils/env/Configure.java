/*
 * Builds and fills an object from configuration values by reflection, without Spring binding.
 * config instantiates the class and derives a key for each declared setter from the class's
 * ConfigurationProperties prefix. It looks each key up through resolve and passes any string found
 * to set. set converts the string to the setter's single parameter type and invokes the setter.
 * Lookups consult system properties and OS environment variables before the Spring Environment.
 */
package com.midanor.commons.utils.env;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.core.env.Environment;

@SuppressWarnings({"WeakerAccess"})

public class Configure {

    private static final Logger log = LoggerFactory.getLogger(Configure.class);

    /**
     * 从集合属性中构建对象
     *
     * @param clazz       对象类型
     * @param environment 集合属性
     * @param <T>         对象类型
     * @return 对象实例
     */
    public static final <T> T config(Class<T> clazz, Environment environment) {
        T obj = null;
        try {
            // Needs an accessible no-argument constructor; if that fails, a warning is logged and
            // null is returned.
            obj = clazz.newInstance();
            String prefix = null;
            ConfigurationProperties properties = clazz.getAnnotation(ConfigurationProperties.class);
            if (null != properties) {
                prefix = properties.prefix();
            }
            // A non-empty prefix gains a trailing dot. For example, prefix "app" with setter
            // setMaxSize gives the key "app.maxSize"; with no annotation or an empty prefix the
            // key is just "maxSize".
            if ((null != prefix) && (prefix.length() > 0)) {
                prefix = prefix.concat(".");
            } else {
                prefix = "";
            }
            // Only methods declared on the class itself are scanned, so setters inherited from a
            // superclass are not filled.
            Method[] methods = clazz.getDeclaredMethods();
            for (Method method : methods) {
                String name = method.getName();
                // Any name that starts with set and is longer than three characters counts, and
                // the first letter after set is lowercased to form the property name.
                if (name.startsWith("set") && (name.length() > 3)) {
                    String prop = name.substring(3, 4).toLowerCase() + name.substring(4);
                    String pk = prefix + prop;
                    String pv = resolve(environment, pk);
                    if (null != pv) {
                        set(method, obj, pv);
                    }
                } else {
                    log.debug("Skip method {} for {}", name, clazz);
                }
            }
        } catch (InstantiationException e) {
            log.warn("Unable to get new instance of {}: {}", clazz, e);
        } catch (IllegalAccessException e) {
            log.warn("Unable to access constructor of {}: {}", clazz, e);
        }
        return obj;
    }

    /**
     * 从属性集合中查找对应属性值
     *
     * @param environment 属性集集合
     * @param key         属性键值
     * @return 属性值但是String类型
     */
    public static final String resolve(Environment environment, String key) {
        // The first non-null hit wins, in this order: system property, then environment variable,
        // then both again with the key upper-cased, then the Environment with the original key and
        // then the upper-cased one. For "app.maxSize" the upper-cased form is "APP.MAXSIZE".
        String v = System.getProperty(key);
        if (v == null) {
            v = System.getenv(key);
        }
        String upperKey = key.toUpperCase();
        if (v == null) {
            v = System.getProperty(upperKey);
        }
        if (v == null) {
            v = System.getenv(upperKey);
        }
        if (v == null) {
            v = environment.getProperty(key);
        }
        if (v == null) {
            v = environment.getProperty(upperKey);
        }
        return v;
    }

    /**
     * 根据单参数方法反射类型和参数值构造参数对象，然后通过反射调用类的方法，进而设置了属性的值。
     * <p>注：本方法只用于内部</p>
     *
     * @param method 反射类操作对象
     * @param o      格式化之后的类对象
     * @param value  统一存储过程String类型的属性值
     */
    public static final void set(Method method, Object o, String value) {
        //  获取方法的全部参数类型
        Class[] parameterTypes = method.getParameterTypes();
        // 防止方法个数及方法种类混乱
        if ((null == parameterTypes) || (parameterTypes.length != 1)) {
            log.debug("Skip setter {} for mismatch parameter count, need one but got {}",
                    method.getName(), parameterTypes.length);
            return;
        }
        // The match is on the exact class name, so primitive int or long parameters fall to the
        // default branch and are skipped. Integer.valueOf and Long.valueOf throw
        // NumberFormatException on text such as "abc", and neither this method nor config catches
        // it.
        Class parameterType = parameterTypes[0];
        Object rv;
        //  根据不同类型抛出不同类型的参数类型，然后进行类型转换
        switch (parameterType.getName()) {
            case "java.lang.String":
                rv = value;
                break;
            case "java.lang.Integer":
                rv = Integer.valueOf(value);
                break;
            case "java.lang.Long":
                rv = Long.valueOf(value);
                break;
            default:
                log.warn("Skip method {} for unsupported parameter type {}",
                        method.getName(), parameterType.getName());
                return;
        }
        /*
            调用反射类的方法，目的是给对应的属性设置值，将rv参数传递到value键值的方法中
            --> 由于前面只获取了单属性的方法，所以只要不抛错，将值设置进去即可
         */
        try {
            // Errors raised inside the setter, and access errors, are logged, and config goes on
            // with the remaining setters.
            method.invoke(o, rv);
        } catch (InvocationTargetException e) {
            log.warn("Invoke method {} failed: {}, continue", method.getName(), e);
        } catch (IllegalAccessException e) {
            log.warn("Access method {} failed: {}, continue", method.getName(), e);
        }
    }
}
