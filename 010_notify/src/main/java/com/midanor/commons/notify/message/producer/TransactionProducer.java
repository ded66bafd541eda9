/*
 * Declares the lifecycle and send contract for transactional sending, where each send passes the
 * message, a LocalTransactionExecuter and an arg to the implementation.
 */
package com.midanor.commons.notify.message.producer;

import com.alibaba.rocketmq.client.producer.LocalTransactionExecuter;
import com.alibaba.rocketmq.client.producer.SendResult;
import com.alibaba.rocketmq.common.message.Message;

public interface TransactionProducer {
    void start();

    void shutdown();

    SendResult send(Message msg, LocalTransactionExecuter executer, Object arg);

    boolean isStarted();

    boolean isClosed();
}
