package com.midanor.commons.notify.ons.producer;

import com.alibaba.rocketmq.client.producer.MessageQueueSelector;
import com.alibaba.rocketmq.client.producer.SendResult;
import com.alibaba.rocketmq.client.producer.SendStatus;
import com.alibaba.rocketmq.common.message.Message;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.midanor.commons.notify.autoconfigure.AsyncVendors;
import com.midanor.commons.notify.configure.NotifyConfiguration;
import com.midanor.commons.notify.message.exception.AsyncException;
import com.midanor.commons.notify.message.producer.OrderProducer;
import com.midanor.commons.notify.message.vendors.KeyFlag;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Adapts the ordered ons producer to the OrderProducer contract. Every send goes through
 * producer.send with the argument's text as sharding key, so messages with the same argument keep
 * their order in one queue, and comes back as a RocketMQ SendResult.
 */
public class OrderProducerImpl implements OrderProducer {

    private final com.aliyun.openservices.ons.api.order.OrderProducer producer;

    /**
     * 是否启动
     */
    private final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * 是否关机
     */
    private final AtomicBoolean closed = new AtomicBoolean(false);

    /**
     * 默认初始化
     *
     * @param configuration 配置
     * @param accessKey     密钥
     * @param secretKey     密码
     */
    public OrderProducerImpl(NotifyConfiguration configuration, String accessKey, String secretKey) {
        Properties props = new Properties();
        props.setProperty("AccessKey", accessKey);
        props.setProperty("SecretKey", secretKey);
        // Credentials are set first, then the keys from ProducerImpl.KEYS_PRODUCER. The ons vendor
        // entry must be present, because required keys are read from it unconditionally. A
        // required key that is absent there is stored as the text "null" by String.valueOf.
        Map<String, Object> ons = configuration.getVendors().get(AsyncVendors.ons);
        for (KeyFlag keyFlag : ProducerImpl.KEYS_PRODUCER) {
            if (keyFlag.isNecessary() || ons.containsKey(keyFlag.getKey())) {
                props.setProperty(keyFlag.getKey(), String.valueOf(ons.get(keyFlag.getKey())));
            }
        }
        producer = ONSFactory.createOrderProducer(props);
    }

    @Override
    public void start() {
        try {
            // The flag flips before producer.start() and back if start throws, so a later call
            // retries.
            if (started.compareAndSet(false, true)) {
                producer.start();
            }
        } catch (Exception e) {
            started.set(false);
            throw new AsyncException(e.getMessage(), e);
        }
    }

    /**
     * 关机，清理在此过程中自己产生的资源
     */
    @Override
    public void shutdown() {
        // Only the first call reaches producer.shutdown(), whether or not start was called.
        if (closed.compareAndSet(false, true)) {
            producer.shutdown();
        }
    }

    @Override
    public SendResult send(Message msg, MessageQueueSelector selector, Object arg) {
        try {
            // Only topic, tags, keys and body are copied into the ons message. The ons client picks
            // the queue from the sharding key, not through the selector.
            com.aliyun.openservices.ons.api.Message message =
                    new com.aliyun.openservices.ons.api.Message(msg.getTopic(), msg.getTags(), msg.getKeys(), msg.getBody());
            com.aliyun.openservices.ons.api.SendResult sendResult = producer.send(message, String.valueOf(arg));
            SendResult result = new SendResult();
            // SEND_OK is set whenever producer.send returns. Failures arrive as exceptions wrapped
            // in AsyncException.
            result.setSendStatus(SendStatus.SEND_OK);
            result.setMsgId(sendResult.getMessageId());
            return result;
        } catch (RuntimeException e) {
            throw new AsyncException("defaultMQProducer send order exception", e);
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
