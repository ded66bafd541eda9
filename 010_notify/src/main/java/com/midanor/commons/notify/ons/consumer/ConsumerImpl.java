/*
 * Adapts the ons push consumer to the project's Consumer interface. The constructor builds client
 * Properties from the access key pair plus the KEYS_CONSUMER entries read from the vendor map
 * stored under AsyncVendors.ons, then creates the ons consumer once. subscribe wraps the caller's
 * MessageListener in an ons listener that turns each incoming ons Message into a RocketMQ
 * MessageExt and maps the returned status back to an ons Action. Two atomic flags let start retry
 * after a failure while shutdown runs at most once.
 */
package com.midanor.commons.notify.ons.consumer;

import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import com.alibaba.rocketmq.common.consumer.ConsumeFromWhere;
import com.alibaba.rocketmq.common.message.MessageExt;
import com.aliyun.openservices.ons.api.Action;
import com.aliyun.openservices.ons.api.ConsumeContext;
import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.aliyun.openservices.ons.api.PropertyKeyConst;
import com.midanor.commons.notify.autoconfigure.AsyncVendors;
import com.midanor.commons.notify.configure.NotifyConfiguration;
import com.midanor.commons.notify.message.consumer.Consumer;
import com.midanor.commons.notify.message.exception.AsyncException;
import com.midanor.commons.notify.message.listener.MessageListener;
import com.midanor.commons.notify.message.vendors.KeyFlag;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConsumerImpl implements Consumer {

    /**
     * Keys copied from the ons vendor map into the client properties; ConsumerId and ONSAddr are
     * marked necessary and are always set, the other three only when present. OrderConsumerImpl
     * reuses this list.
     */
    public static final Collection<KeyFlag> KEYS_CONSUMER = Arrays.asList(
            new KeyFlag(PropertyKeyConst.ConsumerId, true),
            new KeyFlag(PropertyKeyConst.ConsumeThreadNums, false),
            new KeyFlag(PropertyKeyConst.MessageModel, false),
            new KeyFlag("NAMESRV_ADDR", false),
            new KeyFlag(PropertyKeyConst.ONSAddr, true)
    );

    private final com.aliyun.openservices.ons.api.Consumer consumer;

    private final AtomicBoolean started = new AtomicBoolean(false);

    private final AtomicBoolean closed = new AtomicBoolean(false);

    public ConsumerImpl(NotifyConfiguration configuration, String accessKeyId, String accessKeySecret) {
        Properties properties = new Properties();
        properties.setProperty(PropertyKeyConst.AccessKey, accessKeyId);
        properties.setProperty(PropertyKeyConst.SecretKey, accessKeySecret);

        // copy necessary keys and any optional keys present in the vendor settings
        Map vendor = configuration.getVendors().get(AsyncVendors.ons);
        for (KeyFlag flag : KEYS_CONSUMER) {
            if (flag.isNecessary() || vendor.containsKey(flag.getKey())) {
                properties.setProperty(flag.getKey(), String.valueOf(vendor.get(flag.getKey())));
            }
        }
        this.consumer = ONSFactory.createConsumer(properties);
    }

    @Override
    public void start() {
        try {
            // The flag is set before consumer.start runs and cleared if it throws, so a later call
            // retries.
            if (started.compareAndSet(false, true)) {
                this.consumer.start();
            }
        } catch (Exception e) {
            started.set(false);
            throw new AsyncException(e.getMessage(), e);
        }
    }

    @Override
    public void shutdown() {
        // closed makes shutdown act once; started is not cleared, so isStarted stays true after
        // shutdown and callers should also check isClosed.
        if (closed.compareAndSet(false, true)) {
            this.consumer.shutdown();
        }
    }

    @Override
    public void subscribe(String topic, String subExpression, final MessageListener listener) {
        if (topic == null)
            throw new AsyncException("Topic is null");
        if (listener == null)
            throw new AsyncException("Listener is null");
        try {
            // Adapter that copies body, topic, tag, key and user properties of each ons Message
            // into a new MessageExt, so listeners work with RocketMQ message types.
            com.aliyun.openservices.ons.api.MessageListener messageListener = new com.aliyun.openservices.ons.api.MessageListener() {
                @Override
                public Action consume(Message message, ConsumeContext consumeContext) {
                    MessageExt messageExt = new MessageExt();
                    messageExt.setBody(message.getBody());
                    messageExt.setTopic(message.getTopic());
                    messageExt.setTags(message.getTag());
                    messageExt.setKeys(message.getKey());
                    if (message.getUserProperties() != null) {
                        Properties properties = message.getUserProperties();
                        for (Object key : properties.keySet()) {
                            // A failure while copying one property is swallowed so the remaining
                            // properties and the message are still delivered.
                            try {
                                String name = String.valueOf(key);
                                messageExt.putUserProperty(name, String.valueOf(properties.getProperty(name)));
                            } catch (Exception e) {
                            }
                        }
                    }
                    ConsumeConcurrentlyStatus status = listener.consume(messageExt);
                    // CONSUME_SUCCESS commits; any other status asks ons to redeliver later, and a
                    // null status throws from the switch.
                    switch (status) {
                        case CONSUME_SUCCESS:
                            return Action.CommitMessage;
                        default:
                            return Action.ReconsumeLater;
                    }
                }
            };
            this.consumer.subscribe(topic, subExpression, messageListener);
        } catch (RuntimeException e) {
            throw new AsyncException("defaultMQPushConsumer subscribe exception", e);
        }
    }

    @Override
    public void unsubscribe(final String topic) {
        // A null topic is ignored rather than passed on.
        if (topic == null)
            return;
        consumer.unsubscribe(topic);
    }

    @Override
    public void setConsumeFromWhere(ConsumeFromWhere consumeFromWhere) {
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
