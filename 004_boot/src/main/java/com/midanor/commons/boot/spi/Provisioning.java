/*
 * Defines a pluggable step that acts on a Spring configurable environment.
 */
package com.midanor.commons.boot.spi;

import org.springframework.core.env.ConfigurableEnvironment;

public interface Provisioning {
    /**
     * Implementations may change property sources or active profiles here.
     */
    void go(final ConfigurableEnvironment environment);
}
