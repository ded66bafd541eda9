/*
 * Hands out at most one ordered consumer and one plain consumer per bean, each built lazily from
 * the injected notify configuration through a new AsyncFactory. The first call to a getter creates
 * the consumer, subscribes it, starts it and caches it. Both getters are synchronized on the bean,
 * so concurrent first calls still create one instance.
 */
package com.midanor.commons.notify.simplemessage;

import com.midanor.commons.notify.configure.NotifyConfiguration;
import com.midanor.commons.notify.message.consumer.Consumer;
import com.midanor.commons.notify.message.consumer.OrderConsumer;
import com.midanor.commons.notify.message.factory.Factory;
import com.midanor.commons.notify.message.listener.MessageListener;
import com.midanor.commons.notify.message.listener.MessageOrderListener;
import com.midanor.commons.notify.rocketmq.factory.AsyncFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@EnableConfigurationProperties(NotifyConfiguration.class)
public class SConsumer {
    private static final Logger logger = LoggerFactory.getLogger(SConsumer.class);

    private NotifyConfiguration configuration;

    /**
     * Null until getOrderConsumer first runs; after that it holds the started consumer returned to
     * every caller.
     */
    private OrderConsumer orderConsumer = null;
    private Consumer consumer = null;

    @Autowired
    public SConsumer(NotifyConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Only the first call's topicKey, subExpression and listener are used; later calls return the
     * cached consumer and their arguments have no effect.
     */
    public synchronized OrderConsumer getOrderConsumer(String topicKey, String subExpression, MessageOrderListener listener){
        if(orderConsumer == null){
            Factory factory = new AsyncFactory(configuration);
            logger.debug("init order consumer use the configure is " + configuration.toString());
            orderConsumer = factory.createOrderedConsumer();
            // topicKey is looked up in the configured topics to get the topic, and the
            // subscription is registered before start is called.
            orderConsumer.subscribe(configuration.getTopics().get(topicKey), subExpression, listener);
            orderConsumer.start();
        }
        return orderConsumer;
    }

    /**
     * Works like getOrderConsumer for the plain consumer, which is cached in its own field, so the
     * two consumers are created and subscribed independently.
     */
    public synchronized Consumer getConsumer(String topicKey, String subExpression, MessageListener listener){
       if(consumer == null){
           Factory factory = new AsyncFactory(configuration);
           logger.debug("init consumer use the configure is " + configuration.toString());
           consumer = factory.createConsumer();
           consumer.subscribe(configuration.getTopics().get(topicKey), subExpression, listener);
           consumer.start();
        }
       return consumer;
    }
}
