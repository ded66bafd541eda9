/*
 * Creates producers and consumers for the configured messaging vendor. The deprecated methods take
 * a NotifyConfiguration on every call. The others take a topic or nothing and rely on the
 * configuration the implementation was built with; the auto-configuration passes that
 * configuration to the constructor.
 */
package com.midanor.commons.notify.message.factory;

import com.alibaba.rocketmq.client.producer.TransactionCheckListener;
import com.midanor.commons.notify.configure.NotifyConfiguration;
import com.midanor.commons.notify.message.consumer.Consumer;
import com.midanor.commons.notify.message.consumer.OrderConsumer;
import com.midanor.commons.notify.message.producer.OrderProducer;
import com.midanor.commons.notify.message.producer.Producer;
import com.midanor.commons.notify.message.producer.TransactionProducer;

import java.util.Properties;

public interface Factory {

	/**
	 * Deprecated creators use the configuration passed on the call rather than the one the factory
	 * was built with.
	 */
	@Deprecated
    Producer createProducer(NotifyConfiguration configuration);

    @Deprecated
    Consumer createConsumer(NotifyConfiguration configuration);

	@Deprecated
	OrderProducer createOrderProducer(NotifyConfiguration configuration);

	@Deprecated
	OrderConsumer createOrderedConsumer(NotifyConfiguration configuration);

    /**
     * Topic-specific overloads pair with the no-argument ones below.
     */
    Producer createProducer(String topic);

    Consumer createConsumer(String topic);

    Producer createProducer();

    Consumer createConsumer();

	OrderProducer createOrderProducer();

	OrderConsumer createOrderedConsumer();


	/**
	 * @apiNote 事务消息发送方，生命周期推荐为进程级后，需要调用{@link TransactionProducer#start()}
	 */
	TransactionProducer createTransactionProducer(Properties properties, TransactionCheckListener listener);

}
