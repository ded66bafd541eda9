/*
 * Wraps a RocketMQ TransactionMQProducer for transactional messages. Send takes a
 * LocalTransactionExecuter for the local transaction step, and the constructor takes a
 * TransactionCheckListener for checks of pending transactions. Unlike the other producers, it
 * reads its settings from a plain Properties object and applies only the producer group and the
 * name server address. start and shutdown act once through atomic flags. Failures surface as
 * IllegalArgumentException or RuntimeException rather than AsyncException.
 */
package com.midanor.commons.notify.rocketmq.producer;

import com.alibaba.rocketmq.client.exception.MQClientException;
import com.alibaba.rocketmq.client.producer.LocalTransactionExecuter;
import com.alibaba.rocketmq.client.producer.SendResult;
import com.alibaba.rocketmq.client.producer.TransactionCheckListener;
import com.alibaba.rocketmq.client.producer.TransactionMQProducer;
import com.alibaba.rocketmq.common.message.Message;
import com.alibaba.rocketmq.common.message.MessageAccessor;
import com.midanor.commons.notify.message.producer.TransactionProducer;
import com.midanor.commons.notify.rocketmq.flags.RocketKeyFlags;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

public class TransactionProducerImpl implements TransactionProducer {

    private TransactionMQProducer producer = null;
    /**
     * Kept so that send can read the producer group again for each message.
     */
    private Properties properties;
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final AtomicBoolean closed = new AtomicBoolean(false);

    public TransactionProducerImpl(Properties properties, TransactionCheckListener tranLis) {
        this.properties = properties;
        this.producer = new TransactionMQProducer(RocketKeyFlags.FLAG_PRODUCER_GROUP.get(properties));
        // Set without the null or empty check that the other two producers apply.
        this.producer.setNamesrvAddr(RocketKeyFlags.FLAG_NAMESRVADDR.get(properties));
        this.producer.setTransactionCheckListener(tranLis);
    }

    @Override
    public void start() {
        // The flag is set before the listener check, and cleared after a null listener or a failed
        // start, so isStarted stays false and a later call tries again.
        if (started.compareAndSet(false, true)) {
            if (producer.getTransactionCheckListener() == null) {
                started.set(false);
                throw new IllegalArgumentException("TransactionCheckListener is null");
            }
            try {
                producer.start();
            } catch (MQClientException e) {
                started.set(false);
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void shutdown() {
        if (closed.compareAndSet(false, true)) {
            // The client is shut down at most once; the started flag is left as it was.
            this.producer.shutdown();
        }
    }

    @Override
    public SendResult send(Message message, LocalTransactionExecuter localTransactionExecuter, Object attached) {
        // Writes the producer group into the caller's Message as a property under the flag's key,
        // so the Message object passed in is changed before sending.
        MessageAccessor.putProperty(message, RocketKeyFlags.FLAG_PRODUCER_GROUP.getKey(), RocketKeyFlags.FLAG_PRODUCER_GROUP.get(properties));
        try {
            // No service-state check runs first; any exception from the transactional send is
            // wrapped in a RuntimeException.
            return producer.sendMessageInTransaction(message, localTransactionExecuter, attached);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isStarted() {
        return started.get();
    }

    @Override
    public boolean isClosed() {
        return closed.get();
    }
}
