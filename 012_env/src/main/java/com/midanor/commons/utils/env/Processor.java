/*
 * Sets up a ConfigurationPropertiesBindingPostProcessor by hand from a context and an environment,
 * then lets callers bind @ConfigurationProperties beans through before(...). The environment's
 * property sources are the ones bound, and a fresh context stands in when none is given.
 */
package com.midanor.commons.utils.env;

import org.springframework.boot.context.properties.ConfigurationBeanFactoryMetaData;
import org.springframework.boot.context.properties.ConfigurationPropertiesBindingPostProcessor;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * Binds a @ConfigurationProperties bean from the given environment before use, as Spring Boot does
 * before a bean's initialization. Without a context an empty one stands in for bean look-ups.
 */
public class Processor extends ConfigurationPropertiesBindingPostProcessor {

    public Processor(ConfigurableApplicationContext context, ConfigurableEnvironment environment) {
        ConfigurableApplicationContext owner = context;
        // A null context is replaced by a new GenericApplicationContext, which is refreshed before
        // it is used as the owner.
        if (null == owner) {
            owner = new GenericApplicationContext();
            owner.refresh();
        }
        setApplicationContext(owner);
        setBeanFactory(owner.getBeanFactory());
        setResourceLoader(owner);
        setEnvironment(environment);
        setPropertySources(environment.getPropertySources());
        setBeanMetaDataStore(new ConfigurationBeanFactoryMetaData());
        try {
            // Any checked exception from setup is wrapped in an IllegalStateException, so the
            // constructor declares none.
            afterPropertiesSet();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T before(String name, T bean) {
        // Returns what the post-processor returns for the bean, cast to the caller's type.
        return (T) postProcessBeforeInitialization(bean, name);
    }

    /**
     * The bean's class name serves as its bean name.
     */
    public <T> T before(T bean) {
        return before(bean.getClass().getName(), bean);
    }
}
