/*
 * Registers the message Factory bean for the notify module and binds NotifyConfiguration from the
 * notify prefix. The implementation is chosen from notify.vendor. Both bean methods share one name
 * and require different property values, so at most one of them runs. Neither runs if the vendor
 * is unset or another Factory bean already exists.
 */
package com.midanor.commons.notify.autoconfigure;

import com.midanor.commons.notify.configure.NotifyConfiguration;
import com.midanor.commons.notify.message.factory.Factory;
import com.midanor.commons.notify.rocketmq.factory.AsyncFactory;

import java.util.Map;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan("com.midanor.commons.notify")
@EnableConfigurationProperties(NotifyConfiguration.class)
public class CommonsNotifyAutoConfiguration {

	/**
	 * The shared name lets either vendor's factory be looked up the same way.
	 */
	public static final String FACTORY_BEAN_NAME="com.midanor.commons.notify.autoconfigure.CommonsNotifyAutoConfiguration.MESSAGE_FACTORY";

	@Bean(name = FACTORY_BEAN_NAME)
	@ConditionalOnMissingBean
	@ConditionalOnProperty(prefix = NotifyConfiguration.PREFIX, name = "vendor", havingValue = "rocketmq")
	public Factory getFactory(NotifyConfiguration configuration) {
		return new AsyncFactory(configuration);
	}

	@Bean(name = FACTORY_BEAN_NAME)
	@ConditionalOnMissingBean
	@ConditionalOnProperty(prefix = NotifyConfiguration.PREFIX, name = "vendor", havingValue = "ons")
	public Factory exposeOnsFactory(NotifyConfiguration configuration) {
		// AccessKey and SecretKey come from the ons entry of the vendors map. They are passed to
		// the ONS factory together with the whole configuration.
		Map onsConfig = configuration.getVendors().get(AsyncVendors.ons);
		String ak = (String) onsConfig.get("AccessKey");
		String sk = (String) onsConfig.get("SecretKey");
		return new com.midanor.commons.notify.ons.factory.AsyncFactory(configuration, ak, sk);
	}
}
