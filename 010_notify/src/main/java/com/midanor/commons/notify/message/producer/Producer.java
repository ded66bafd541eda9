/*
 * Declares the producer contract: lifecycle checks plus sends by topic, tags, keys and body, by
 * body alone or by a prepared Message, either returning a SendResult or one-way.
 */
package com.midanor.commons.notify.message.producer;

import com.alibaba.rocketmq.client.producer.SendResult;
import com.alibaba.rocketmq.common.message.Message;

public interface Producer<T> {
    void start();

    void shutdown();

    SendResult send(String topic, String tags, String keys, Object body);

    void sendOneway(String topic, String tags, String keys, Object body);

    SendResult send(Object body);

    SendResult send(Message msg);

    void sendOneway(Object body);

    boolean isStarted();

    boolean isClosed();
}
