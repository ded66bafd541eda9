/*
 * Base for bean factory post-processors that build Properties objects from the Spring environment
 * and classpath YAML files. Each load overload creates the requested type and binds it under the
 * type's own prefix. The result is cached in a static map keyed by class, shared by all
 * subclasses. Only the first load for a type binds; later calls for that type return the cached
 * object whatever sources they pass. Both post-processor callbacks are empty here.
 */
package com.midanor.commons.boot.rpc;

import com.midanor.commons.utils.env.Binder;
import com.midanor.commons.utils.env.CustomPropertySources;
import com.midanor.commons.utils.env.Properties;
import com.midanor.commons.utils.env.YamlPropertyLoader;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.util.Assert;

public abstract class CommonsBeanFactoryPostProcessor implements BeanDefinitionRegistryPostProcessor {
    /**
     * Bound Properties per class; entries are never removed.
     */
    private static final ConcurrentHashMap<Class, Object> PROPERTIES = new ConcurrentHashMap<>(0);

    /**
     * ID 后缀
     */
    protected String ID_SUFFIX_WRAPPER = "wrapper";

    /**
     * Copies every environment property source into a CustomPropertySources, adds each listed
     * classpath YAML file that exists, then binds with the given detections. The extras pass
     * through a HashSet, so duplicates are dropped and their order is lost; missing files are
     * skipped without error.
     */
    protected synchronized <T extends Properties> T load(ConfigurableBeanFactory factory, Class<T> type, Collection<String> detections, String... extras) {
        if (!PROPERTIES.containsKey(type)) {
            Set<String> resources = Sets.newHashSet(extras);
            CustomPropertySources cps = new CustomPropertySources();
            ConfigurableEnvironment ce = factory.getBean(ConfigurableEnvironment.class);
            ce.getPropertySources().forEach(cps::put);
            resources.forEach(r -> {
                Resource resource = new ClassPathResource(r);
                if (resource.exists()) {
                    cps.put(YamlPropertyLoader.load(resource, null));
                }
            });
            T bean = BeanUtils.instantiate(type);
            PROPERTIES.put(type, Binder.bind(bean, bean.getPrefix(), detections, cps));
        }
        return (T) PROPERTIES.get(type);
    }

    /**
     * Turns the existing YAML files into property sources and hands them to the PropertySource
     * overload, which also adds the environment's sources. With no existing files, it binds from
     * the environment alone.
     */
    protected synchronized <T extends Properties> T load(ConfigurableBeanFactory factory, Class<T> type, String... extras) {
        if (!PROPERTIES.containsKey(type)) {
            Set<String> resources = Sets.newHashSet(extras);
            List<PropertySource<?>> sources = new ArrayList<>(resources.size());
            resources.forEach(r -> {
                Resource resource = new ClassPathResource(r);
                if (resource.exists()) {
                    sources.add(YamlPropertyLoader.load(resource, null));
                }
            });
            load(factory, type, sources.toArray(new PropertySource[sources.size()]));
        }
        return (T) PROPERTIES.get(type);
    }

    protected synchronized  <T extends Properties> T load(ConfigurableBeanFactory factory, Class<T> type, PropertySource<?>... extras) {
        // The instance is made before the cache check because its getPrefix supplies the binding
        // prefix; on a cache hit it is discarded.
        T bean = BeanUtils.instantiate(type);
        Assert.notNull(bean);
        if (!PROPERTIES.containsKey(type)) {
            ConfigurableEnvironment ce = factory.getBean(ConfigurableEnvironment.class);
            PROPERTIES.put(type, Binder.bind(bean, bean.getPrefix(), ce.getPropertySources(), extras));
        }
        return (T) PROPERTIES.get(type);
    }

    /**
     * Binds straight from the environment with no extra sources.
     */
    protected synchronized <T extends Properties> T load(ConfigurableBeanFactory factory, Class<T> type) {
        T bean = BeanUtils.instantiate(type);
        Assert.notNull(bean);
        if (!PROPERTIES.containsKey(type)) {
            ConfigurableEnvironment ce = factory.getBean(ConfigurableEnvironment.class);
            PROPERTIES.put(type, Binder.bind(ce, bean, bean.getPrefix()));
        }
        return (T) PROPERTIES.get(type);
    }

    @Override
    public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {
        // Do nothing
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        // Do nothing
    }
}
