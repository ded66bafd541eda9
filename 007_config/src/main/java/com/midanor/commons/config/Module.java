/*
 * Binds module.yml from the classpath, one Mod group per named module, skipping unknown or invalid
 * keys.
 */
package com.midanor.commons.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Description: module.yml
 */
@ConfigurationProperties(ignoreInvalidFields = true, ignoreUnknownFields = true, locations = "classpath:/module.yml")
@Data
public class Module {
    /**
     * Has no initializer, so it stays null when the file has no entry for it.
     */
    public Mod common;
    public Mod district;
    public Mod districtWeb;
    public Mod workday;
    public Mod identity;
}
