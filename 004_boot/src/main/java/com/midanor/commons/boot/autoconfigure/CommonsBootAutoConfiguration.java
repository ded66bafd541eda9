/*
 * Spring configuration that makes the shared Binder conversion service the context's
 * conversionService bean. It also registers two converters that turn a property Map into a
 * Consumer or a Provider. It enables RpcProperties binding and scans this package for components.
 * Every Converter bean is added to that static service, these two included, so code that calls
 * Binder.DEFAULT_CONVERSION_SERVICE directly sees them as well.
 */
package com.midanor.commons.boot.autoconfigure;

import com.midanor.commons.boot.properties.RpcProperties;
import com.midanor.commons.boot.rpc.Consumer;
import com.midanor.commons.boot.rpc.Provider;
import com.midanor.commons.utils.env.Binder;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.convert.ConversionService;
import org.springframework.core.convert.converter.Converter;

@Configuration
@EnableConfigurationProperties(RpcProperties.class)
@ComponentScan
public class CommonsBootAutoConfiguration {

    private static final Logger log = LoggerFactory.getLogger(CommonsBootAutoConfiguration.class);

    /**
     * 替换默认{@link org.springframework.core.convert.ConversionService}实现为自定义
     *
     * @param converters 转换器
     * @return {@link Binder#DEFAULT_CONVERSION_SERVICE} 自定义过的转换器
     */
    @Bean(name = "conversionService")
    public ConversionService conversionService(List<Converter> converters) {
        // Spring injects every Converter bean here; a null list leaves the shared service
        // unchanged.
        if (null != converters) for (Converter converter : converters) {
            log.info("Add converter of type {}", converter.getClass());
            Binder.DEFAULT_CONVERSION_SERVICE.addConverter(converter);
        }
        return Binder.DEFAULT_CONVERSION_SERVICE;
    }

    /**
     * 注册'{@link Map} -&gt; {@link Consumer}'的{@link org.springframework.core.convert.converter.Converter}
     *
     * @return &gt;Map&lt; -&gt; &gt;Consumer&lt;
     */
    @Bean
    public Converter<Map, Consumer> consumerConverter() {
        return new ConsumerConverter();
    }

    /**
     * 注册'{@link Map} -&gt; {@link Provider}'的{@link org.springframework.core.convert.converter.Converter}
     *
     * @return &gt;Map&lt; -&gt; &gt;Provider&lt;
     */
    @Bean
    public Converter<Map, Provider> providerConverter() {
        return new ProviderConverter();
    }

    /**
     * '{@link Map} -&gt; {@link Provider}'的{@link org.springframework.core.convert.converter.Converter}实现
     *
     * @see com.midanor.commons.utils.env.Binder#DEFAULT_CONVERSION_SERVICE
     */
    public static class ProviderConverter implements Converter<Map, Provider> {

        @SuppressWarnings("unchecked")
        @Override
        public Provider convert(Map map) {
            Provider provider = new Provider();
            // Map keys are applied as bean property names. With ignoreUnknown set to true, a key
            // that matches no property is skipped instead of failing, while a value that cannot be
            // converted still throws.
            new BeanWrapperImpl(provider).setPropertyValues(new MutablePropertyValues(map), true);
            return provider;
        }
    }

    /**
     * '{@link Map} -&gt; {@link Consumer}'的{@link org.springframework.core.convert.converter.Converter}实现
     *
     * @see com.midanor.commons.utils.env.Binder#DEFAULT_CONVERSION_SERVICE
     */
    public static class ConsumerConverter implements Converter<Map, Consumer> {

        @SuppressWarnings("unchecked")
        @Override
        public Consumer convert(Map map) {
            Consumer consumer = new Consumer();
            // Same binding as ProviderConverter, applied to a fresh Consumer, so unknown keys are
            // skipped here too.
            new BeanWrapperImpl(consumer).setPropertyValues(new MutablePropertyValues(map), true);
            return consumer;
        }
    }
}
