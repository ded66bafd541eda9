/*
 * Builds RocketMQ producers and consumers and hands each out as a shared instance per kind and
 * group name. Every create method looks the group up in a static Singletons registry under its
 * SingletonTypes constant. It constructs and registers an instance only when none exists, then
 * returns the registered one. The no-argument methods take the group and settings from the
 * constructor's configuration, and the overloads taking a configuration ignore that argument and
 * delegate to them. The group-name overloads clone the configuration and write the group into the
 * clone before building.
 */
package com.midanor.commons.notify.rocketmq.factory;

import com.alibaba.rocketmq.client.producer.TransactionCheckListener;
import com.midanor.commons.notify.configure.NotifyConfiguration;
import com.midanor.commons.notify.message.SingletonTypes;
import com.midanor.commons.notify.message.consumer.Consumer;
import com.midanor.commons.notify.message.consumer.OrderConsumer;
import com.midanor.commons.notify.message.factory.Factory;
import com.midanor.commons.notify.message.producer.OrderProducer;
import com.midanor.commons.notify.message.producer.Producer;
import com.midanor.commons.notify.message.producer.TransactionProducer;
import com.midanor.commons.notify.rocketmq.consumer.ConsumerImpl;
import com.midanor.commons.notify.rocketmq.consumer.OrderConsumerImpl;
import com.midanor.commons.notify.rocketmq.flags.RocketKeyFlags;
import com.midanor.commons.notify.rocketmq.producer.OrderProducerImpl;
import com.midanor.commons.notify.rocketmq.producer.ProducerImpl;
import com.midanor.commons.notify.rocketmq.producer.TransactionProducerImpl;
import com.midanor.commons.utils.primitive.Singletons;

import java.util.Map;
import java.util.Properties;

/**
 * 异步消息相关客户端初始化工厂
 */
public class AsyncFactory implements Factory {

    /**
     * Static, so an instance registered through one factory is returned by every other factory in
     * the same class loader.
     */
    private static final Singletons singletons = new Singletons();
    private NotifyConfiguration configuration;

    public AsyncFactory(NotifyConfiguration configuration) {
        this.configuration = configuration;
    }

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
    public Producer createProducer(String group) {
        SingletonTypes type = SingletonTypes.Producer;
        // createProducer("orders") called twice builds one ProducerImpl; the second call only
        // looks it up.
        if (!type.exist(singletons, group)) {
            NotifyConfiguration copy = configuration.clone();
            Map<String, Object> configs = copy.getVendors().get(copy.getVendor());
            configs.put(RocketKeyFlags.FLAG_PRODUCER_GROUP.getKey(), group);
            type.register(singletons, group, new ProducerImpl<>(copy));
        }
        // If the group already exists, the stored instance is returned, even one built by the
        // no-argument method from the original configuration.
        return type.get(singletons, group);
    }

    @Override
    public Consumer createConsumer(String group) {
        SingletonTypes type = SingletonTypes.Consumer;
        if (!type.exist(singletons, group)) {
            NotifyConfiguration copy = configuration.clone();
            Map<String, Object> configs = copy.getVendors().get(copy.getVendor());
            configs.put(RocketKeyFlags.FLAG_CONSUMER_GROUP.getKey(), group);
            type.register(singletons, group, new ConsumerImpl(copy));
        }
        return type.get(singletons, group);
    }

    @Override
    public Producer createProducer() {
        String group = RocketKeyFlags.FLAG_PRODUCER_GROUP.get(configuration);
        SingletonTypes type = SingletonTypes.Producer;
        if (!type.exist(singletons, group)) {
            type.register(singletons, group, new ProducerImpl<>(configuration));
        }
        return type.get(singletons, group);
    }

    @Override
    public Consumer createConsumer() {
        String group = RocketKeyFlags.FLAG_CONSUMER_GROUP.get(configuration);
        SingletonTypes type = SingletonTypes.Consumer;
        if (!type.exist(singletons, group)) {
            type.register(singletons, group, new ConsumerImpl(configuration));
        }
        return type.get(singletons, group);
    }

    @Override
    public OrderProducer createOrderProducer() {
        String group = RocketKeyFlags.FLAG_PRODUCER_GROUP.get(configuration);
        // Producers of both kinds read the same group key but sit under different SingletonTypes.
        // With group "g1", createProducer and createOrderProducer therefore return two separate
        // objects, each built once.
        SingletonTypes type = SingletonTypes.OrderProducer;
        if (!type.exist(singletons, group)) {
            type.register(singletons, group, new OrderProducerImpl(configuration));
        }
        return type.get(singletons, group);
    }

    @Override
    public OrderConsumer createOrderedConsumer() {
        // The same holds for consumers: group "g1" yields one ConsumerImpl and one
        // OrderConsumerImpl.
        String group = RocketKeyFlags.FLAG_CONSUMER_GROUP.get(configuration);
        SingletonTypes type = SingletonTypes.OrderConsumer;
        if (!type.exist(singletons, group)) {
            type.register(singletons, group, new OrderConsumerImpl(configuration));
        }
        return type.get(singletons, group);
    }

    /**
     * 创建 事务Producer
     * @param properties properties
     */
    @Override
    public TransactionProducer createTransactionProducer(Properties properties, TransactionCheckListener transactionCheckListener) {
        // The key comes from the configuration, but the producer is built only from the arguments.
        // A later call for the same group returns the first instance and does not use its new
        // properties and listener.
        String group = RocketKeyFlags.FLAG_PRODUCER_GROUP.get(configuration);
        SingletonTypes type = SingletonTypes.TransactionProducer;
        if (!type.exist(singletons, group)) {
            type.register(singletons, group, new TransactionProducerImpl(properties, transactionCheckListener));
        }
        return type.get(singletons, group);
    }
}
