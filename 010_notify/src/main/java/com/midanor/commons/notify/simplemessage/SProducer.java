/*
 * Lazily builds, starts and caches one ordered producer and one plain producer from the injected
 * notify configuration, each through its own AsyncFactory. Every later call returns the same
 * started instance. The getters are synchronized on the bean, so concurrent first calls create
 * only one of each.
 */
package com.midanor.commons.notify.simplemessage;

import com.midanor.commons.notify.configure.NotifyConfiguration;
import com.midanor.commons.notify.message.factory.Factory;
import com.midanor.commons.notify.message.producer.OrderProducer;
import com.midanor.commons.notify.message.producer.Producer;
import com.midanor.commons.notify.rocketmq.factory.AsyncFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@EnableConfigurationProperties(NotifyConfiguration.class)
public class SProducer {
    private static final Logger logger = LoggerFactory.getLogger(SProducer.class);

    private final NotifyConfiguration configuration;

    /**
     * Null until the matching getter first runs; afterwards each field holds the started producer
     * returned to every caller.
     */
    private OrderProducer orderProducer = null;
    private Producer producer = null;

    @Autowired
    public SProducer(NotifyConfiguration configuration) {
        this.configuration = configuration;
    }

    public synchronized OrderProducer getOrderProducer(){
        if(orderProducer == null){
            Factory factory = new AsyncFactory(configuration);
            logger.debug("init order producer use the configure is " + configuration.toString());
            orderProducer = factory.createOrderProducer();
            // Started before being returned, so a caller never receives an unstarted producer;
            // getProducer follows the same order.
            orderProducer.start();
        }
        return orderProducer;
    }

    public synchronized Producer getProducer(){
        if(producer == null){
            Factory factory = new AsyncFactory(configuration);
            logger.debug("init producer use the configure is " + configuration.toString());
            producer = factory.createProducer();
            producer.start();
        }
        return producer;
    }
}
