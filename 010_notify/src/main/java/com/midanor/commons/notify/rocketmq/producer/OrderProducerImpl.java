/*
 * Wraps a RocketMQ DefaultMQProducer for ordered sends, where a MessageQueueSelector and an
 * argument from the caller pick the queue. The constructor applies the rocketmq vendor properties
 * from the NotifyConfiguration to the client. start and shutdown each act once through their
 * atomic flags. send passes the call straight to the client and turns any failure into an
 * AsyncException. The two flags are independent, so after shutdown isStarted can still return
 * true.
 */
package com.midanor.commons.notify.rocketmq.producer;

import com.alibaba.rocketmq.client.producer.DefaultMQProducer;
import com.alibaba.rocketmq.client.producer.MessageQueueSelector;
import com.alibaba.rocketmq.client.producer.SendResult;
import com.alibaba.rocketmq.common.message.Message;
import com.midanor.commons.notify.autoconfigure.AsyncVendors;
import com.midanor.commons.notify.configure.NotifyConfiguration;
import com.midanor.commons.notify.message.exception.AsyncException;
import com.midanor.commons.notify.message.producer.OrderProducer;
import com.midanor.commons.notify.rocketmq.flags.RocketKeyFlags;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class OrderProducerImpl implements OrderProducer {

    private final DefaultMQProducer producer;
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final AtomicBoolean closed = new AtomicBoolean(false);

    public OrderProducerImpl(NotifyConfiguration configuration) {
        // Settings come from the entry registered under AsyncVendors.rocketmq in the
        // configuration's vendor map.
        Map<String, Object> properties = configuration.getVendors().get(AsyncVendors.rocketmq);
        this.producer = new DefaultMQProducer(RocketKeyFlags.FLAG_PRODUCER_GROUP.<String>get(properties));
        this.producer.setSendMsgTimeout(RocketKeyFlags.FLAG_SEND_MSG_TIMEOUT.get(properties));
        this.producer.setInstanceName(RocketKeyFlags.FLAG_INSTANCE_NAME.get(properties));
        // VIP channel is enabled only when the value is the exact String "true"; an absent or
        // other value turns it off.
        this.producer.setVipChannelEnabled("true".equals(RocketKeyFlags.FLAG_VIP_CHANNEL_ENABLED.get(properties)));
        String nsAdd = RocketKeyFlags.FLAG_NAMESRVADDR.get(properties);
        // A null or empty address leaves the client's own name server setting unchanged.
        if (nsAdd != null && !nsAdd.equals("")) {
            this.producer.setNamesrvAddr(nsAdd);
        }
    }

    @Override
    public void start() {
        try {
            // Only the first call starts the client. The flag is cleared if start throws, so a
            // later call tries again.
            if (started.compareAndSet(false, true)) {
                this.producer.start();
            }
        } catch (Exception e) {
            started.set(false);
            throw new AsyncException(e.getMessage(), e);
        }
    }

    @Override
    public void shutdown() {
        // The client is shut down at most once, whether or not start ever succeeded.
        if (closed.compareAndSet(false, true)) {
            this.producer.shutdown();
        }
    }

    @Override
    public SendResult send(Message msg, MessageQueueSelector selector, Object arg) {
        try {
            // No service-state check runs first, unlike ProducerImpl; the client's exception
            // becomes the cause of the AsyncException.
            return producer.send(msg, selector, arg);
        } catch (Exception e) {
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
