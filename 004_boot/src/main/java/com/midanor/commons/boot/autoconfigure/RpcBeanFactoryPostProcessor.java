/*
 * Before any beans are created, binds the RPC settings from the environment and registers one
 * factory singleton for each configured consumer and provider. Defaults are loaded first, then
 * RpcProperties, using the detection keys and the spring/rpc.yml resource. Each factory's bean
 * name comes from the entry's identifier with the wrapper suffix.
 */
package com.midanor.commons.boot.autoconfigure;

import com.midanor.commons.boot.properties.RpcDefaultProperties;
import com.midanor.commons.boot.properties.RpcProperties;
import com.midanor.commons.boot.rpc.CommonsBeanFactoryPostProcessor;
import com.midanor.commons.boot.rpc.Consumer;
import com.midanor.commons.boot.rpc.ConsumerFactory;
import com.midanor.commons.boot.rpc.Provider;
import com.midanor.commons.boot.rpc.ProviderFactory;
import com.midanor.commons.lang.HashSet;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Rpc BeanFactoryPostProcessor
 */
@Component
@EnableConfigurationProperties(RpcProperties.class)
public class RpcBeanFactoryPostProcessor extends CommonsBeanFactoryPostProcessor {

    private static final Logger log = LoggerFactory.getLogger(RpcBeanFactoryPostProcessor.class);

    /**
     * Keys for the first provider type and the first consumer type, passed to load together with
     * spring/rpc.yml.
     */
    private static final Set<String> DETECTIONS = new HashSet();

    static {
        DETECTIONS.add("rpc.providers[0].type");
        DETECTIONS.add("rpc.consumers[0].type");
    }

    /**
     * 通过Rpc配置项注册相应定义到当前Spring {@link org.springframework.context.ApplicationContext} 中
     *
     * @param beanFactory spring容器配置
     * @throws BeansException 错误
     */
    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        // load default properties, bound against the whole environment at once
        load(beanFactory, RpcDefaultProperties.class);
        RpcProperties rpc = load(beanFactory, RpcProperties.class, DETECTIONS, "spring/rpc.yml");
        // register consumer
        for (int i = 0; i < rpc.getConsumers().size(); i++) {
            Consumer consumer = rpc.getConsumers().get(i);
            try {
                // registerSingleton rejects a bean name that is already taken. The Throwable is
                // caught and logged with the list index, so a bad entry skips only itself.
                // Consumers are registered before providers.
                beanFactory.registerSingleton(consumer.identifier(ID_SUFFIX_WRAPPER),
                        new ConsumerFactory<>(beanFactory, consumer));
            } catch (Throwable e) {
                log.warn("Failed to register consumer at index {} for {}", i, e.getLocalizedMessage());
            }
        }
        // register provider
        for (int i = 0; i < rpc.getProviders().size(); i++) {
            Provider provider = rpc.getProviders().get(i);
            try {
                // Same rule as for consumers: a failing provider is logged by its index and the
                // rest still register.
                beanFactory.registerSingleton(provider.identifier(ID_SUFFIX_WRAPPER),
                        new ProviderFactory<>(beanFactory, provider));
            } catch (Throwable e) {
                log.warn("Failed to register provider at index {} for {}", i, e.getLocalizedMessage());
            }
        }
    }
}
