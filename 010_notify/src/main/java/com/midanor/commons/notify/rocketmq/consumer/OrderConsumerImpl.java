/*
 * Wraps a RocketMQ push consumer that delivers messages in order through MessageListenerOrderly,
 * and routes each delivery by topic to a MessageOrderListener. The constructor reads the rocketmq
 * vendor settings. subscribe stores one listener per topic in a concurrent map and subscribes the
 * client. start registers the inner orderly dispatcher and starts the client. The started flag
 * lets one start at a time reach the client, and a failure clears it for a retry. The closed flag
 * lets shutdown reach the client once.
 */
package com.midanor.commons.notify.rocketmq.consumer;

import com.alibaba.rocketmq.client.consumer.DefaultMQPushConsumer;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeOrderlyContext;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeOrderlyStatus;
import com.alibaba.rocketmq.client.consumer.listener.MessageListenerOrderly;
import com.alibaba.rocketmq.client.exception.MQClientException;
import com.alibaba.rocketmq.common.consumer.ConsumeFromWhere;
import com.alibaba.rocketmq.common.message.MessageExt;
import com.alibaba.rocketmq.common.protocol.heartbeat.MessageModel;
import com.midanor.commons.notify.autoconfigure.AsyncVendors;
import com.midanor.commons.notify.configure.NotifyConfiguration;
import com.midanor.commons.notify.message.consumer.OrderConsumer;
import com.midanor.commons.notify.message.exception.AsyncException;
import com.midanor.commons.notify.message.listener.MessageOrderListener;
import com.midanor.commons.notify.rocketmq.flags.RocketKeyFlags;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class OrderConsumerImpl implements OrderConsumer {

    private final DefaultMQPushConsumer consumer;
    private final ConcurrentHashMap<String, MessageOrderListener> listeners = new ConcurrentHashMap<>();
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final AtomicBoolean closed = new AtomicBoolean(false);

    public OrderConsumerImpl(NotifyConfiguration configuration) {
        Map<String, Object> configs = configuration.getVendors().get(AsyncVendors.rocketmq);
        this.consumer = new DefaultMQPushConsumer(RocketKeyFlags.FLAG_CONSUMER_GROUP.<String>get(configs));
        this.consumer.getDefaultMQPushConsumerImpl().registerConsumeMessageHook(new ConsumeContextHook());
        // valueOf needs an exact constant name such as CLUSTERING; other text throws
        // IllegalArgumentException, and a null value throws NullPointerException.
        this.consumer.setMessageModel(MessageModel.valueOf(RocketKeyFlags.FLAG_CONSUMER_MODEL.get(configs)));
        this.consumer.setInstanceName(RocketKeyFlags.FLAG_INSTANCE_NAME.get(configs));
        this.consumer.setNamesrvAddr(RocketKeyFlags.FLAG_NAMESRVADDR.get(configs));
        this.consumer.setVipChannelEnabled("true".equals(RocketKeyFlags.FLAG_VIP_CHANNEL_ENABLED.get(configs)));
        // As in ConsumerImpl, the value's string form is parsed, and a missing value counts as 0.
        Object value = RocketKeyFlags.FLAG_CONSUMERTHREADNUMBER.get(configs);
        // parseInt throws NumberFormatException on text such as "eight"; "4" gives 4.
        int consumeThreadMin = null == value ? 0 : Integer.parseInt(value.toString());
        if (consumeThreadMin > 0){
            // Equal min and max fix the pool at exactly that many threads, e.g. 4, while 0 or a
            // negative value keeps the client defaults.
            this.consumer.setConsumeThreadMin(consumeThreadMin);
            this.consumer.setConsumeThreadMax(consumeThreadMin);
        }
    }

    @Override
    public void start() {
        // A new dispatcher is registered on every call, ahead of the started check.
        this.consumer.registerMessageListener(new OrderConsumerImpl.MessageListenerOrderlyImpl());
        try {
            if (started.compareAndSet(false, true)) {
                this.consumer.start();
            }
        } catch (Exception e) {
            // Clearing the flag after a failed client start lets start be called again.
            started.set(false);
            throw new AsyncException(e.getMessage(), e);
        }
    }

    @Override
    public void shutdown() {
        // started keeps its value after shutdown, so isStarted can still report true.
        if (closed.compareAndSet(false, true)) {
            this.consumer.shutdown();
        }
    }

    @Override
    public void subscribe(String topic, String subExpression, MessageOrderListener listener) {
        if (topic == null) {
            throw new AsyncException("topic is null");
        }
        if (listener == null) {
            throw new AsyncException("listener is null");
        }
        try {
            // Replaces any earlier listener for the topic. It is stored before the client
            // subscribes, so it remains mapped if subscribe throws.
            listeners.put(topic, listener);
            this.consumer.subscribe(topic, subExpression);
        } catch (MQClientException e) {
            throw new AsyncException("defaultMQPushConsumer subscribe exception", e);
        }
    }

    /**
     * Sets where the client begins reading a queue that has no stored offset for the group.
     */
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

    class MessageListenerOrderlyImpl implements MessageListenerOrderly{

        private OrderConsumerImpl consumerImpl;

        MessageListenerOrderlyImpl (){
            this.consumerImpl = OrderConsumerImpl.this;
        }

        @Override
        public ConsumeOrderlyStatus consumeMessage(List<MessageExt> msgs, ConsumeOrderlyContext context) {
            // Only the first message of the batch is dispatched; the listener's status stands for
            // the whole batch.
            MessageExt message = msgs.get(0);
            MessageOrderListener listener = consumerImpl.listeners.get(message.getTopic());
            if (listener == null) {
                // No status is returned here; the exception goes back to the client's consume
                // thread.
                throw new AsyncException("MessageOrderListener is null");
            }
            return listener.consume(message);
        }
    }

}
