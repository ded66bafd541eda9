/*
 * Binds dubbo.yml from the classpath into a bean, skipping unknown or invalid keys.
 */
package com.midanor.commons.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Description: dubbo.yml
 */
@ConfigurationProperties(ignoreInvalidFields = true, ignoreUnknownFields = true, locations = "classpath:/dubbo.yml")
@Data
public class Dubbo {
    /**
     * Used when the file sets no registry.
     */
    public String registry = "zookeeper://127.0.0.1:2181";
}
