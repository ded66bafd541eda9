/*
 * Creates a standard environment whose property source list holds only the given custom sources,
 * followed by the sources of the given mutable set.
 */
package com.midanor.commons.utils.env;

import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertySource;
import org.springframework.core.env.StandardEnvironment;

public class CustomizeEnvironment extends StandardEnvironment {
    /**
     * Assigned by customizePropertySources while the superclass constructor runs. It has no
     * initializer because an initializer would run afterwards and overwrite that reference.
     */
    private MutablePropertySources sources;

    public CustomizeEnvironment() {
    }

    /**
     * custom property sources 将会在之前
     *
     * @param mutablePropertySources 属性集
     * @param sources                自定义属性集
     */
    public CustomizeEnvironment(MutablePropertySources mutablePropertySources, PropertySource<?>... sources) {
        if (null != sources) {
            for (PropertySource<?> source : sources) {
                this.sources.addLast(source);
            }
        }
        if (null != mutablePropertySources) {
            for (PropertySource<?> mutablePropertySource : mutablePropertySources) {
                this.sources.addLast(mutablePropertySource);
            }
        }
    }

    @Override
    protected void customizePropertySources(MutablePropertySources sources) {
        this.sources = sources;
    }
}
