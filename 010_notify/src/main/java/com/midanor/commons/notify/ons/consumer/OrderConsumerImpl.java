/*
 * Wraps the ordered ons consumer behind the project's OrderConsumer interface. The constructor
 * builds client Properties from the access key pair and the ConsumerImpl.KEYS_CONSUMER entries of
 * the ons vendor map, subscribe adapts each MessageOrderListener into an ons order listener, and
 * two atomic flags let start retry after a failure while shutdown runs at most once.
 */
package com.midanor.commons.notify.ons.consumer;

import com.alibaba.rocketmq.client.consumer.listener.ConsumeOrderlyStatus;
import com.alibaba.rocketmq.common.message.MessageExt;
import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.aliyun.openservices.ons.api.PropertyKeyConst;
import com.aliyun.openservices.ons.api.order.ConsumeOrderContext;
import com.aliyun.openservices.ons.api.order.OrderAction;
import com.midanor.commons.notify.autoconfigure.AsyncVendors;
import com.midanor.commons.notify.configure.NotifyConfiguration;
import com.midanor.commons.notify.message.consumer.OrderConsumer;
import com.midanor.commons.notify.message.exception.AsyncException;
import com.midanor.commons.notify.message.listener.MessageOrderListener;
import com.midanor.commons.notify.message.vendors.KeyFlag;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Same client setup and message conversion as ConsumerImpl, but through the ordered ons consumer,
 * so each queue is consumed one message at a time; listeners return ConsumeOrderlyStatus.
 */
public class OrderConsumerImpl implements OrderConsumer {

    /**
     * Created once in the constructor; start, shutdown and subscribe all delegate to it.
     */
    private final com.aliyun.openservices.ons.api.order.OrderConsumer consumer;

    private final AtomicBoolean started = new AtomicBoolean(false);

    private final AtomicBoolean closed = new AtomicBoolean(false);

    public OrderConsumerImpl(NotifyConfiguration configuration, String accessKeyId, String accessKeySecret) {
        Properties properties = new Properties();
        properties.setProperty(PropertyKeyConst.AccessKey, accessKeyId);
        properties.setProperty(PropertyKeyConst.SecretKey, accessKeySecret);

        Map vendor = configuration.getVendors().get(AsyncVendors.ons);
        for (KeyFlag flag : ConsumerImpl.KEYS_CONSUMER) {
            if (flag.isNecessary() || vendor.containsKey(flag.getKey())) {
                // Unlike ConsumerImpl, values are cast rather than converted, so each copied
                // vendor value must already be a String or construction fails with
                // ClassCastException.
                properties.setProperty(flag.getKey(), (String) vendor.get(flag.getKey()));
            }
        }
        this.consumer = ONSFactory.createOrderedConsumer(properties);
    }

    @Override
    public void start() {
        try {
            // started is set before consumer.start runs and cleared if it throws, so a later call
            // retries.
            if (started.compareAndSet(false, true)) {
                consumer.start();
            }
        } catch (Exception e) {
            started.set(false);
            throw new AsyncException(e.getMessage(), e);
        }
    }

    @Override
    public void shutdown() {
        // Only the first call shuts the client down; started is left true, so isStarted alone does
        // not show the consumer is stopped.
        if (closed.compareAndSet(false, true)) {
            consumer.shutdown();
        }
    }

    @Override
    public void subscribe(String topic, String subExpression, final MessageOrderListener listener) {
        // Topic and listener are checked before anything reaches the ons client.
        if (topic == null)
            throw new AsyncException("topic is null");
        if (listener == null)
            throw new AsyncException("listener is null");
        try {
            // Each delivered ons Message is copied into a new MessageExt with body, topic, tag,
            // key and user properties, then handed to the caller's listener.
            com.aliyun.openservices.ons.api.order.MessageOrderListener messageListener =
                    new com.aliyun.openservices.ons.api.order.MessageOrderListener() {
                @Override
                public OrderAction consume(Message message, ConsumeOrderContext consumeContext) {
                    MessageExt messageExt = new MessageExt();
                    messageExt.setBody(message.getBody());
                    messageExt.setTopic(message.getTopic());
                    messageExt.setTags(message.getTag());
                    messageExt.setKeys(message.getKey());
                    if (message.getUserProperties() != null) {
                        Properties properties = message.getUserProperties();
                        for (Object key : properties.keySet()) {
                            // Errors while copying a single property are dropped so the message
                            // still reaches the listener.
                            try {
                                String name = String.valueOf(key);
                                messageExt.putUserProperty(name, String.valueOf(properties.getProperty(name)));
                            } catch (Exception e) {
                            }
                        }
                    }
                    ConsumeOrderlyStatus status = listener.consume(messageExt);
                    // Only SUCCESS commits; any other status suspends the queue and redelivers, and
                    // a null status throws.
                    switch (status) {
                        case SUCCESS:
                            return OrderAction.Success;
                        default:
                            return OrderAction.Suspend;
                    }
                }
            };
            // RuntimeExceptions from the ons subscribe call are rethrown as AsyncException with
            // the original as cause; the null checks above fail before this try.
            this.consumer.subscribe(topic, subExpression, messageListener);
        } catch (RuntimeException e) {
            throw new AsyncException("defaultMQPushConsumer subscribe exception", e);
        }
    }

    @Override
    public boolean isStarted() {
        // True once start has begun and not failed; a failed start resets it to false.
        return started.get();
    }

    @Override
    public boolean isClosed() {
        return closed.get();
    }

}
