/*
 * Stand-in for HSF's provider bean (HSF is not served). It publishes the target in an in-process
 * registry keyed by interface, group and version, where HSFSpringConsumerBean finds it.
 */
package com.taobao.hsf.app.spring.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HSFSpringProviderBean {
    static final Map<String, Object> PUBLISHED = new ConcurrentHashMap<>();

    private Class<?> serviceInterfaceClass;
    private Object target;
    private String serviceGroup;
    private String serviceVersion;

    static String key(Class<?> type, String group, String version) {
        return type.getName() + ":" + group + ":" + version;
    }

    public void setServiceInterfaceClass(Class<?> serviceInterfaceClass) {
        this.serviceInterfaceClass = serviceInterfaceClass;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public void setServiceGroup(String serviceGroup) {
        this.serviceGroup = serviceGroup;
    }

    public void setServiceVersion(String serviceVersion) {
        this.serviceVersion = serviceVersion;
    }

    public void init() {
        if (!serviceInterfaceClass.isInstance(target)) {
            throw new IllegalArgumentException(target + " does not implement " + serviceInterfaceClass.getName());
        }
        PUBLISHED.put(key(serviceInterfaceClass, serviceGroup, serviceVersion), target);
    }

    public void republish() {
        init();
    }
}
