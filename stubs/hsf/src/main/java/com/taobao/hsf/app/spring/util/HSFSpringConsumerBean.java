/*
 * Stand-in for HSF's consumer bean (HSF is not served). getObject returns a proxy of the interface
 * that calls the target HSFSpringProviderBean published under the same interface, group and
 * version, looked up at call time.
 */
package com.taobao.hsf.app.spring.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class HSFSpringConsumerBean implements InvocationHandler {
    private Class<?> interfaceClass;
    private String group;
    private String version;
    /**
     * Stored but never applied to a call in this stub, unlike HSF, which uses it as the client
     * call timeout.
     */
    private int clientTimeout;
    private int connectionNum;
    private Object proxy;

    public void setInterfaceClass(Class<?> interfaceClass) {
        this.interfaceClass = interfaceClass;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setClientTimeout(int clientTimeout) {
        this.clientTimeout = clientTimeout;
    }

    public void setConnectionNum(int connectionNum) {
        this.connectionNum = connectionNum;
    }

    public void init() {
        proxy = Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class<?>[]{interfaceClass}, this);
    }

    public Object getObject() {
        return proxy;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        String key = HSFSpringProviderBean.key(interfaceClass, group, version);
        Object target = HSFSpringProviderBean.PUBLISHED.get(key);
        if (null == target) {
            throw new IllegalStateException("HSF stand-in: no provider published for " + key);
        }
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
