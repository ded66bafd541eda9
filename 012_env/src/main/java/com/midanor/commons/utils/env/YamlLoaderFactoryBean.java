package com.midanor.commons.utils.env;

import org.springframework.beans.factory.config.YamlMapFactoryBean;

/**
 * Loads YAML resources into one map, as YamlMapFactoryBean does.
 */
public class YamlLoaderFactoryBean extends YamlMapFactoryBean {
}
