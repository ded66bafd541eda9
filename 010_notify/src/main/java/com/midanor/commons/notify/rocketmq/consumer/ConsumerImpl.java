/*
 * Wraps a RocketMQ push consumer that delivers messages concurrently and hands each delivery to a
 * listener chosen by the message's topic. The constructor configures the client from the rocketmq
 * vendor settings. subscribe records the topic's listener in a concurrent map and subscribes the
 * client. start registers the inner dispatcher and starts the client. The dispatcher reads the map
 * from the client's consume threads, and a topic with no listener there makes it throw.
 */
package com.midanor.commons.notify.rocketmq.consumer;

import com.alibaba.rocketmq.client.consumer.DefaultMQPushConsumer;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import com.alibaba.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import com.alibaba.rocketmq.client.exception.MQClientException;
import com.alibaba.rocketmq.common.consumer.ConsumeFromWhere;
import com.alibaba.rocketmq.common.message.MessageExt;
import com.alibaba.rocketmq.common.protocol.heartbeat.MessageModel;
import com.midanor.commons.notify.autoconfigure.AsyncVendors;
import com.midanor.commons.notify.configure.NotifyConfiguration;
import com.midanor.commons.notify.message.consumer.Consumer;
import com.midanor.commons.notify.message.exception.AsyncException;
import com.midanor.commons.notify.message.listener.MessageListener;
import com.midanor.commons.notify.rocketmq.flags.RocketKeyFlags;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConsumerImpl implements Consumer{

    private final DefaultMQPushConsumer consumer;
    private final ConcurrentHashMap<String, MessageListener> listeners = new ConcurrentHashMap<>();
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final AtomicBoolean closed = new AtomicBoolean(false);

    public ConsumerImpl(NotifyConfiguration configuration) {
        Map<String, Object> configs = configuration.getVendors().get(AsyncVendors.rocketmq);
        this.consumer = new DefaultMQPushConsumer(RocketKeyFlags.FLAG_CONSUMER_GROUP.<String>get(configs));
        this.consumer.getDefaultMQPushConsumerImpl().registerConsumeMessageHook(new ConsumeContextHook());
        // valueOf needs an exact constant name such as CLUSTERING or BROADCASTING; any other text
        // throws IllegalArgumentException.
        this.consumer.setMessageModel(MessageModel.valueOf(RocketKeyFlags.FLAG_CONSUMER_MODEL.get(configs)));
        this.consumer.setInstanceName(RocketKeyFlags.FLAG_INSTANCE_NAME.get(configs));
        this.consumer.setNamesrvAddr(RocketKeyFlags.FLAG_NAMESRVADDR.get(configs));
        // Only the String "true" turns the VIP channel on; a missing value, a Boolean or any other
        // text leaves it off.
        this.consumer.setVipChannelEnabled("true".equals(RocketKeyFlags.FLAG_VIP_CHANNEL_ENABLED.get(configs)));
        Object value = RocketKeyFlags.FLAG_CONSUMERTHREADNUMBER.get(configs);
        if (value != null ) {
            Integer consumerThreadNumber = Integer.valueOf(value.toString());
            if (consumerThreadNumber != null && consumerThreadNumber > 0) {
                // Min and max are set equal so the pool size is fixed: a value of 8 or "8" gives
                // exactly 8 consume threads, and zero or a negative value keeps the client
                // defaults.
                this.consumer.setConsumeThreadMin(consumerThreadNumber);
                this.consumer.setConsumeThreadMax(consumerThreadNumber);
            }
        }
    }
    @Override
    public void start() {
        // A new dispatcher is registered on every call, ahead of the started check.
        this.consumer.registerMessageListener(new ConsumerImpl.MessageListenerImpl());
        try {
            // Only the caller that flips the flag starts the client; later calls do nothing.
            if (started.compareAndSet(false, true)) {
                this.consumer.start();
            }
        } catch (Exception e) {
            // Clearing the flag after a failed start lets a later call retry.
            started.set(false);
            throw new AsyncException(e.getMessage(), e);
        }
    }

    @Override
    public void shutdown() {
        if (closed.compareAndSet(false, true)) {
            this.consumer.shutdown();
        }
    }

    @Override
    public void subscribe(String topic, String subExpression, MessageListener listener) {
        if (topic == null) {
            throw new AsyncException("topic is null");
        }
        if (listener == null) {
            throw new AsyncException("listener is null");
        }
        try {
            // A later subscribe to the same topic replaces this listener. It is stored before the
            // client subscribes, so it stays mapped if subscribe throws.
            listeners.put(topic, listener);
            this.consumer.subscribe(topic, subExpression);
        } catch (MQClientException e) {
            throw new AsyncException("defaultMQPushConsumer subscribe exception", e);
        }
    }

    @Override
    public void unsubscribe(String topic) {
        if (topic != null) {
            // Only the client subscription is dropped; the topic's listener stays in the map.
            this.consumer.unsubscribe(topic);
        }
    }
    @Override
    public void setConsumeFromWhere(ConsumeFromWhere consumeFromWhere) {
        this.consumer.setConsumeFromWhere(consumeFromWhere);
    }
    @Override
    public boolean isStarted() {
        return started.get();
    }

    @Override
    public boolean isClosed() {
        return closed.get();
    }

    class MessageListenerImpl implements MessageListenerConcurrently {

        private ConsumerImpl consumerImpl;

        MessageListenerImpl (){
            this.consumerImpl = ConsumerImpl.this;
        }

        public ConsumeConcurrentlyStatus consumeMessage(List<MessageExt> msgs, ConsumeConcurrentlyContext context) {
            // Only the first message of the batch is dispatched, and the listener's status answers
            // for the whole batch.
            MessageExt message = msgs.get(0);
            MessageListener listener = consumerImpl.listeners.get(message.getTopic());
            if (listener == null) {
                throw new AsyncException("MessageListener is null");
            }
            return listener.consume(message);
        }
    }
}
