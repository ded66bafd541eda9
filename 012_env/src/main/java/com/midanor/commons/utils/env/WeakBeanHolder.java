/*
 * Looks up Spring beans by type through a static context and memoizes them in a concurrent map.
 * Spring sets the shared context through setApplicationContext when this component is created, and
 * get needs that to have happened first.
 */
package com.midanor.commons.utils.env;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class WeakBeanHolder implements ApplicationContextAware {
    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
    }

    public static <T> T get(Class<T> targetType){
        if(BEANS.containsKey(targetType)){
            return (T)BEANS.get(targetType);
        }
        // On a miss the context is asked, and racing misses may each call getBean, with the later
        // put winning.
        T target = context.getBean(targetType);
        BEANS.put(targetType, target);
        return target;
    }

    private final static Map<Class<?>, Object> BEANS = new ConcurrentHashMap<>();
}
