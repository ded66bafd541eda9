/*
 * Builds ons-backed producers and consumers and keeps them in a registry keyed by SingletonTypes
 * and id. The configuration and access key pair given at construction feed every instance, and the
 * overloads taking a NotifyConfiguration delegate to the no-argument forms. The id comes either
 * from the stored configuration's ProducerId or ConsumerId or from the caller. Each create method
 * builds and registers a new instance only when the registry reports the id absent, then returns
 * what the registry holds.
 */
package com.midanor.commons.notify.ons.factory;

import com.alibaba.rocketmq.client.producer.TransactionCheckListener;
import com.aliyun.openservices.ons.api.PropertyKeyConst;
import com.midanor.commons.notify.configure.NotifyConfiguration;
import com.midanor.commons.notify.message.SingletonTypes;
import com.midanor.commons.notify.message.consumer.Consumer;
import com.midanor.commons.notify.message.consumer.OrderConsumer;
import com.midanor.commons.notify.message.factory.Factory;
import com.midanor.commons.notify.message.producer.OrderProducer;
import com.midanor.commons.notify.message.producer.Producer;
import com.midanor.commons.notify.message.producer.TransactionProducer;
import com.midanor.commons.notify.ons.consumer.ConsumerImpl;
import com.midanor.commons.notify.ons.consumer.OrderConsumerImpl;
import com.midanor.commons.notify.ons.producer.OrderProducerImpl;
import com.midanor.commons.notify.ons.producer.ProducerImpl;
import com.midanor.commons.notify.ons.producer.TransactionProducerImpl;
import com.midanor.commons.utils.primitive.Singletons;

import java.util.Properties;

public class AsyncFactory implements Factory {
    /**
     * static, so every AsyncFactory instance shares one registry; a factory asking for an id
     * already registered gets the existing instance without building one from its own
     * configuration.
     */
    private static final Singletons singletons = new Singletons();

    private NotifyConfiguration configuration;
    private String accessKey;
    private String secretKey;

    public AsyncFactory(NotifyConfiguration configuration, String accessKey, String secretKey) {
        this.configuration = configuration;
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    /**
     * The argument is not read; the result depends only on the configuration stored in this
     * factory.
     */
    @Override
    public Producer createProducer(NotifyConfiguration configuration) {
        return createProducer();
    }

    @Override
    public Consumer createConsumer(NotifyConfiguration configuration) {
        return createConsumer();
    }

    @Override
    public OrderProducer createOrderProducer(NotifyConfiguration configuration) {
        return createOrderProducer();
    }

    @Override
    public OrderConsumer createOrderedConsumer(NotifyConfiguration configuration) {
        return createOrderedConsumer();
    }


    @Override
    public Producer createProducer(String id) {
        SingletonTypes type = SingletonTypes.Producer;
        if (!type.exist(singletons, id)) {
            // The id is written into a clone of the stored configuration, and that clone is what
            // the new ProducerImpl receives.
            final NotifyConfiguration configuration = this.configuration.clone();
            // The current vendor's map must exist in the clone; a missing entry makes get return
            // null and this put throw.
            configuration.getVendors().get(configuration.getVendor()).put(PropertyKeyConst.ProducerId, id);
            type.register(singletons, id, new ProducerImpl<>(configuration, accessKey, secretKey));
        }
        return type.get(singletons, id);
    }

    @Override
    public Consumer createConsumer(String id) {
        SingletonTypes type = SingletonTypes.Consumer;
        if (!type.exist(singletons, id)) {
            final NotifyConfiguration configuration = this.configuration.clone();
            // Same pattern with ConsumerId; ConsumerImpl reads that key from the map stored under
            // AsyncVendors.ons.
            configuration.getVendors().get(configuration.getVendor()).put(PropertyKeyConst.ConsumerId, id);
            type.register(singletons, id, new ConsumerImpl(configuration, accessKey, secretKey));
        }
        return type.get(singletons, id);
    }

    @Override
    public Producer createProducer() {
        // The id comes from the stored configuration's ProducerId, read through value(); when that
        // id is already registered nothing is rebuilt.
        final String id = (String) configuration.value(PropertyKeyConst.ProducerId);
        SingletonTypes type = SingletonTypes.Producer;
        if (!type.exist(singletons, id)) {
            type.register(singletons, id, new ProducerImpl<>(configuration, accessKey, secretKey));
        }
        return type.get(singletons, id);
    }

    @Override
    public Consumer createConsumer() {
        final String id = (String) configuration.value(PropertyKeyConst.ConsumerId);
        SingletonTypes type = SingletonTypes.Consumer;
        if (!type.exist(singletons, id)) {
            type.register(singletons, id, new ConsumerImpl(configuration, accessKey, secretKey));
        }
        return type.get(singletons, id);
    }

    @Override
    public OrderProducer createOrderProducer() {
        final String id = (String) configuration.value(PropertyKeyConst.ProducerId);
        // Registered under SingletonTypes.OrderProducer rather than Producer, so this existence
        // check is separate from the plain producer's even though both use ProducerId.
        SingletonTypes type = SingletonTypes.OrderProducer;
        if (!type.exist(singletons, id)) {
            type.register(singletons, id, new OrderProducerImpl(configuration, accessKey, secretKey));
        }
        return type.get(singletons, id);
    }

    @Override
    public OrderConsumer createOrderedConsumer() {
        final String id = (String) configuration.value(PropertyKeyConst.ConsumerId);
        SingletonTypes type = SingletonTypes.OrderConsumer;
        if (!type.exist(singletons, id)) {
            type.register(singletons, id, new OrderConsumerImpl(configuration, accessKey, secretKey));
        }
        return type.get(singletons, id);
    }

    @Override
    public TransactionProducer createTransactionProducer(Properties properties, TransactionCheckListener transactionCheckListener) {
        // The registry key is the stored configuration's ProducerId, while the new
        // TransactionProducerImpl is built from the given properties and check listener; when the
        // id is already registered both arguments go unused.
        final String id = (String) configuration.value(PropertyKeyConst.ProducerId);
        SingletonTypes type = SingletonTypes.TransactionProducer;
        if (!type.exist(singletons, id)) {
            type.register(singletons, id, new TransactionProducerImpl(properties, transactionCheckListener, accessKey, secretKey));
        }
        return type.get(singletons, id);
    }

}
