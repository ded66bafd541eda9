/*
 * A service interface whose implementations add extra Spring configuration resources to the
 * application.
 */
package com.midanor.commons.spi;

import java.util.Collection;

import org.springframework.core.io.Resource;

public interface ResourceLoader {
    Collection<Resource> getResources();
}
