/*
 * Publishes and looks up HSF services through the Spring bean factory. Both methods first check
 * for a bean under the descriptor's identifier. provide republishes an existing provider bean,
 * returns any other existing bean unchanged, or else builds, targets and initializes a new
 * provider. consume returns an existing bean that already implements the consumed interface, or
 * else builds a consumer and returns its proxy.
 */
package com.midanor.commons.hsf.autoconfigure;

import com.midanor.commons.boot.Agent;
import com.midanor.commons.boot.rpc.Consumer;
import com.midanor.commons.boot.rpc.Provider;
import com.taobao.hsf.app.spring.util.HSFSpringConsumerBean;
import com.taobao.hsf.app.spring.util.HSFSpringProviderBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.stereotype.Component;

@Component
public class HsfAgent extends Agent {

    private static final Logger log = LoggerFactory.getLogger(HsfAgent.class);

    /**
     * Used both for the lookup by identifier and for resolving the provider's implementation
     * target.
     */
    @Autowired
    private ConfigurableBeanFactory factory;


    public <T> Object provide(Provider<T> provider) throws Exception {

        String wrapper = provider.identifier();

        boolean isExist = factory.containsBean(wrapper);

        Object bean = isExist ? factory.getBean(wrapper) : null;

        // A bean under this identifier that is not an HSF provider is returned as-is, and no
        // publishing happens.
        if (null != bean && !(bean instanceof HSFSpringProviderBean)) return bean;

        if (bean != null) {
            ((HSFSpringProviderBean) bean).republish();
            log.info("Successfully republished provider {}", wrapper);

        } else {

            try {
                HSFSpringProviderBean providerBean = new HSFSpringProviderBean();
                bean = providerBean;
                providerBean.setServiceInterfaceClass(provider.getType());

                // A String ref is used as a bean name. Any other ref, including null, falls back
                // to lookup by the interface type.
                if (null != provider.getRef() && provider.getRef() instanceof String) {
                    providerBean.setTarget(factory.getBean((String) provider.getRef()));
                } else {
                    providerBean.setTarget(factory.getBean(provider.getType()));
                }

                providerBean.setServiceGroup(provider.getGroup());
                providerBean.setServiceVersion(provider.getVersion());

                // Called only after interface, target, group and version are set, so the service
                // is published with its full settings.
                providerBean.init();
                log.info("Successfully registered provider: {}", wrapper);

            } catch (Exception e) {
                // The exception is rethrown after printing, so the caller still sees the failure.
                e.printStackTrace();
                throw e;
            }
        }

        return bean;
    }

    public <T> Object consume(Consumer<T> consumer) throws Exception {

        String wrapper = consumer.identifier();
        boolean isExist = factory.containsBean(wrapper);

        Object bean = isExist ? factory.getBean(wrapper) : null;

        // An existing bean is reused only when it implements the consumed interface. Otherwise a
        // new consumer bean is built.
        if (null != bean && consumer.getType().isAssignableFrom(bean.getClass())) return bean;

        HSFSpringConsumerBean consumerBean = new HSFSpringConsumerBean();//构造消费端接口对象
        consumerBean.setInterfaceClass(consumer.getType()); //设置消费端的接口

        consumerBean.setGroup(consumer.getGroup()); //设置HSF的分组 ，分组属性参数
        consumerBean.setVersion(consumer.getVersion()); //设置HSF的版本号，版本属性参数

        // Timeout and retries are applied only when given, so a null value leaves the HSF default.
        if (null != consumer.getTimeout())
            consumerBean.setClientTimeout(consumer.getTimeout());   //设置HSF的超时时间

        if (null != consumer.getRetries())
            consumerBean.setConnectionNum(consumer.getRetries());   //设置客户端连接的数目

        consumerBean.init(); //初始化设置的数据

        log.info("Successfully registered consumer: {}", wrapper);

        return consumerBean.getObject();    //返回消费端接口的代理对象
    }

}
