/*
 * Lifecycle and subscription contract for a client that consumes messages concurrently.
 * Subscriptions are per topic, with a RocketMQ filter expression.
 */
package com.midanor.commons.notify.message.consumer;

import com.alibaba.rocketmq.common.consumer.ConsumeFromWhere;
import com.midanor.commons.notify.message.listener.MessageListener;

public interface Consumer {

	void start();

	void shutdown();

	void subscribe(String topic, String subExpression, MessageListener listener);

	void unsubscribe(String topic);

	void setConsumeFromWhere(ConsumeFromWhere consumeFromWhere);

	boolean isStarted();

	boolean isClosed();
}
