/*
 * Gives settings classes a Blender base whose blend returns null and whose reset does nothing,
 * plus logging of the object through its toString.
 */
package com.midanor.commons.utils.env;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 以Blender作为properties实现的统一接口。
 */
public abstract class Properties<F, T> implements Blender<F, T> {
    private final static Logger log = LoggerFactory.getLogger(Properties.class);

    /**
     * a prefix for item in this properties object.
     */
    public String getPrefix() {
        // Returns no prefix unless a subclass overrides this.
        return null;
    }

    protected Logger getLogger() {
        return log;
    }

    public void print(Logger logger) {
        logger.info("[properties] {} ---> {}", this.getClass().getName(), this);
    }

    public void print() {
        print(this.getLogger());
    }

    public T blend(F blender) {
        return null;
    }

    public void reset() {

    }
}
