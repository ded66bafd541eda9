/*
 * Registers Config, Dubbo and Module as configuration-properties beans and scans the
 * infrastructure config package, then injects all three bound beans into public fields so callers
 * can read every setting from one object.
 */
package com.midanor.commons.config;

import java.io.Serializable;

import lombok.Data;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Description: 配置属性自动装配类
 * @see com.midanor.commons.infrastructure.config
 */
@Configuration
@EnableConfigurationProperties({Config.class, Dubbo.class,Module.class})
@ComponentScan(value = "com.midanor.commons.infrastructure.config")
@Data
public class ConfigAutoConfiguration implements Serializable{

    // Spring fills these fields after construction, so they are still null inside a constructor.
    @Autowired
    public Config config;

    @Autowired
    public Dubbo dubbo;

    @Autowired
    public Module module;

}
