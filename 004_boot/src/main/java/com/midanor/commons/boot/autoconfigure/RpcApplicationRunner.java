/*
 * Once the application has started, asks every ProviderFactory bean and then every ConsumerFactory
 * bean for its object. Each factory therefore builds its object eagerly, with providers handled
 * before consumers.
 */
package com.midanor.commons.boot.autoconfigure;

import com.midanor.commons.boot.rpc.ConsumerFactory;
import com.midanor.commons.boot.rpc.ProviderFactory;

import java.util.List;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class RpcApplicationRunner implements ApplicationRunner {

    /**
     * Not required: both lists stay null when no such beans exist, which run checks for.
     */
    @Autowired(required = false)
    private List<ProviderFactory> providerFactoryList;

    @Autowired(required = false)
    private List<ConsumerFactory> consumerFactoryList;

    private void accept(FactoryBean<?> factoryBean) {
        try {
            // The result is discarded; a failure is printed and the loop moves on to the next
            // factory.
            factoryBean.getObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run(ApplicationArguments args) throws Exception {
        if (null != providerFactoryList) for (ProviderFactory providerFactory : providerFactoryList) {
            accept(providerFactory);
        }
        if (null != consumerFactoryList) for (ConsumerFactory consumerFactory : consumerFactoryList) {
            accept(consumerFactory);
        }
    }
}
