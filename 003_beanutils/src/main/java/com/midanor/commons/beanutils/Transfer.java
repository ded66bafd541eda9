/*
 * Fills objects from Maps by key, using the cached setter table, and converts each value to the
 * setter's parameter type or the field's type. The overloads that take a class or a class name
 * create an instance with its no-argument constructor and hand it to the instance overload.
 * convert turns a nested Map into a new object of the target type by calling back into transfer.
 * Other values go through an optional Spring conversion service.
 */
package com.midanor.commons.beanutils;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.convert.support.ConfigurableConversionService;
import org.springframework.util.ClassUtils;

public class Transfer {

    private static final Logger log = LoggerFactory.getLogger(Transfer.class);

    @SuppressWarnings("unchecked")
    public static <T> T convert(Object value, Class<T> targetType,
            ConfigurableConversionService ccs) throws IllegalAccessException,
            ExecutionException, InvocationTargetException {
        // A null value, or one that no branch can convert, yields null.
        if (null != value) {
            // Checked first, so a Map target receives a Map unchanged, and a boxed value its
            // primitive target.
            if (ClassUtils.isAssignableValue(targetType, value)) return (T) value;
            else if (value instanceof Map && !Map.class.isAssignableFrom(targetType)) return transfer((Map) value, targetType, ccs);
            else if (!targetType.isAssignableFrom(value.getClass()) && null != ccs && ccs.canConvert(value.getClass(), targetType))
                return ccs.convert(value, targetType);
            else log.debug("Value {} cannot be converted to {}", value, targetType);
        }
        return null;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> T transfer(Map source, T target, ConfigurableConversionService ccs)
            throws ExecutionException, InvocationTargetException, IllegalAccessException {
        // A null or empty source returns target unchanged; target must not be null, because its
        // class selects the setter table.
        if (null != source && source.size() > 0) {
            Members members = Methods.setters.get(target.getClass());
            Map<String, AccessibleObject> setters = members.getAccessibles();
            for (Object f : source.keySet()) {
                String key;
                // Keys that are not strings are matched through String.valueOf, so key 1 looks up
                // "1".
                if (f instanceof String) key = (String) f;
                else key = String.valueOf(f);
                Object value = source.get(f);
                // Accepted keys include userName, user-name, setUserName and UserName; any other
                // key is logged and skipped.
                if (!setters.containsKey(key)) {
                    log.warn("Cannot set property {} for {} , available : {}", key, target.getClass(), setters.keySet());
                    continue;
                }
                AccessibleObject ao = setters.get(key);
                if (ao instanceof Method) {
                    Method setter = (Method) ao;
                    // The first parameter type drives conversion; a null from convert is passed as
                    // is, and Method.invoke rejects that for a primitive parameter.
                    Class<?> targetType = setter.getParameterTypes()[0];
                    setter.invoke(target, convert(value, targetType, ccs));
                } else if (ao instanceof Field) {
                    Field publicField = (Field) ao;
                    Class<?> targetType = publicField.getType();
                    publicField.set(target, convert(value, targetType, ccs));
                }
            }
            return target;
        }
        return target;
    }

    public static <T> T transfer(Map source, T target)
            throws ExecutionException, InvocationTargetException, IllegalAccessException {
        return transfer(source, target, null);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> T transfer(Map source, String target)
            throws ExecutionException, InvocationTargetException, IllegalAccessException,
            ClassNotFoundException, InstantiationException {
        // No conversion service is passed, so only assignable values and nested Maps are set.
        return (T) transfer(source, Class.forName(target).newInstance());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> T transfer(Map source, Class<T> target, ConfigurableConversionService ccs) {
        try {
            // Any failure, including one during instantiation, is printed and then rethrown as an
            // IllegalArgumentException.
            return transfer(source, target.newInstance(), ccs);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Cannot transfer to " + target, e);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> T transfer(Map source, Class<T> target) {
        return transfer(source, target, null);
    }
}
