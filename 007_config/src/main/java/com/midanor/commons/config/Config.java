package com.midanor.commons.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Description: 通用配置
 */
@ConfigurationProperties(ignoreInvalidFields = true, ignoreUnknownFields = true)
@Data
public class Config {
}
