/*
 * Creates a new instance of the target class and copies matching bean properties from the source
 * into it with Spring BeanUtils.
 */
package com.midanor.commons.common.util;

import java.lang.reflect.InvocationTargetException;

import org.springframework.beans.BeanUtils;

public class SimilarObjectTransform {
    /**
     * @param src 源对象
     * @param tarClass 目标类对象Class
     * @return 复制了源对象属性的目标类新实例
     */
    public static Object transform(Object src, Class<?> tarClass) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        // getConstructor finds only a public no-argument constructor; without one
        // NoSuchMethodException is thrown.
        Object dst = tarClass.getConstructor().newInstance();
        BeanUtils.copyProperties(src, dst);
        return dst;
    }
}
