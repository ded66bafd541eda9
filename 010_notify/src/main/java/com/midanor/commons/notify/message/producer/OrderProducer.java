/*
 * Declares the lifecycle and send contract for ordered sending, where the caller's
 * MessageQueueSelector and arg choose the queue for each message.
 */
package com.midanor.commons.notify.message.producer;

import com.alibaba.rocketmq.client.producer.MessageQueueSelector;
import com.alibaba.rocketmq.client.producer.SendResult;
import com.alibaba.rocketmq.common.message.Message;

public interface OrderProducer {
    void start();

    void shutdown();

    SendResult send(Message msg, MessageQueueSelector messageQueueSelector, Object arg);

    boolean isStarted();

    boolean isClosed();
}
