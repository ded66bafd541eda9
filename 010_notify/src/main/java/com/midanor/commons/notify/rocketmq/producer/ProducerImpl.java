/*
 * Wraps a RocketMQ DefaultMQProducer for plain and one-way sends, either of ready-made Messages or
 * of objects serialized to JSON under a configured topic. The constructor reads the rocketmq
 * vendor properties and the topic-key map from the NotifyConfiguration. start and shutdown run
 * once each through atomic flags. Every send first checks the client's own service state through
 * checkServiceState. A failed client call is logged, and handleSendException maps known RocketMQ
 * causes and response codes to readable AsyncException messages, so a failed call always ends in
 * an AsyncException.
 */
package com.midanor.commons.notify.rocketmq.producer;

import com.alibaba.rocketmq.client.exception.MQBrokerException;
import com.alibaba.rocketmq.client.exception.MQClientException;
import com.alibaba.rocketmq.client.producer.DefaultMQProducer;
import com.alibaba.rocketmq.client.producer.SendResult;
import com.alibaba.rocketmq.common.message.Message;
import com.alibaba.rocketmq.common.message.MessageConst;
import com.alibaba.rocketmq.common.protocol.ResponseCode;
import com.alibaba.rocketmq.remoting.exception.RemotingConnectException;
import com.alibaba.rocketmq.remoting.exception.RemotingTimeoutException;
import com.midanor.commons.notify.autoconfigure.AsyncVendors;
import com.midanor.commons.notify.configure.NotifyConfiguration;
import com.midanor.commons.notify.message.exception.AsyncException;
import com.midanor.commons.notify.message.producer.Producer;
import com.midanor.commons.notify.rocketmq.flags.RocketKeyFlags;
import com.midanor.commons.utils.json.Json;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProducerImpl<T> implements Producer<T> {

    private static final Logger logger = LoggerFactory.getLogger(ProducerImpl.class);
    private final DefaultMQProducer producer;
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final AtomicBoolean closed = new AtomicBoolean(false);
    /**
     * Maps the topic keys used by send(topicKey, ...) and sendOneway(topicKey, ...) to RocketMQ
     * topic names.
     */
    private Map<String, String> topics;

    public ProducerImpl(NotifyConfiguration configuration) {
        this.topics = configuration.getTopics();
        Map<String, Object> properties = configuration.getVendors().get(AsyncVendors.rocketmq);
        this.producer = new DefaultMQProducer(RocketKeyFlags.FLAG_PRODUCER_GROUP.<String>get(properties));
        this.producer.setSendMsgTimeout(RocketKeyFlags.FLAG_SEND_MSG_TIMEOUT.get(properties));
        this.producer.setInstanceName(RocketKeyFlags.FLAG_INSTANCE_NAME.get(properties));
        this.producer.setVipChannelEnabled("true".equals(RocketKeyFlags.FLAG_VIP_CHANNEL_ENABLED.get(properties)));
        String nsAdd = RocketKeyFlags.FLAG_NAMESRVADDR.get(properties);
        if (nsAdd != null && !nsAdd.equals("")) {
            this.producer.setNamesrvAddr(nsAdd);
        }
        // Sets the client's maximum message size from the MsgSize flag.
        this.producer.setMaxMessageSize(RocketKeyFlags.FLAG_MSG_SIZE.get(properties));
    }

    @Override
    public void start() {
        try {
            if (started.compareAndSet(false, true)) {
                producer.start();
            }
        } catch (Exception e) {
            started.set(false);
            throw new AsyncException(e.getMessage(), e);
        }
    }

    @Override
    public void shutdown() {
        if (closed.compareAndSet(false, true)) {
            this.producer.shutdown();
        }
    }

    /**
     * Reads the client's service state, not the started flag, so a send is refused before start,
     * after a failed start or after shutdown, even though isStarted may still return true after
     * shutdown.
     */
    private void checkServiceState() {
        switch (producer.getDefaultMQProducerImpl().getServiceState()) {
            /**
             * 创建对象状态
             */
            case CREATE_JUST: {
                throw new AsyncException(String.format("You do not have start the producer, %s",
                        producer.getDefaultMQProducerImpl().getServiceState()));
            }
            case SHUTDOWN_ALREADY: {
                throw new AsyncException(String.format("Your producer has been shut down, %s",
                        producer.getDefaultMQProducerImpl().getServiceState()));
            }
            case START_FAILED: {
                throw new AsyncException(String.format("When you start your service throws an exception, %s",
                        producer.getDefaultMQProducerImpl().getServiceState()));
            }
            // Any other state, such as RUNNING, lets the send go ahead.
            default:
                break;
        }
    }

    /**
     * Always throws. Some failures get a specific message with only the topic and error text, not
     * the original exception: a client exception caused by a connect, timeout or broker failure,
     * or one with no cause and response code -1 or MESSAGE_ILLEGAL. Everything else falls to the
     * generic exception carrying e.
     */
    private void handleSendException(Exception e, Message message) {
        if (e instanceof MQClientException) {
            if (e.getCause() != null) {
                if (e.getCause() instanceof RemotingConnectException) {
                    //连接异常
                    throw new AsyncException(String.format("Connect broker failed, Topic: %s",
                            message.getTopic()));
                } else if (e.getCause() instanceof RemotingTimeoutException) {
                    //超时异常
                    throw new AsyncException(String.format("Send message to broker timeout, %dms, Topic: %s",
                            producer.getSendMsgTimeout(), message.getTopic()));
                } else if (e.getCause() instanceof MQBrokerException) {
                    // Only the broker's error message text is kept, along with the topic.
                    MQBrokerException excep = (MQBrokerException) e.getCause();
                    throw new AsyncException(String.format("Receive a broker exception, Topic: %s, %s",
                            message.getTopic(), excep.getErrorMessage()));
                }
            } else {
                MQClientException excep = (MQClientException) e;
                if (-1 == excep.getResponseCode()) {
                    throw new AsyncException(String.format("Topic does not exist, Topic: %s, %s",
                            message.getTopic(), excep.getErrorMessage()));
                } else if (ResponseCode.MESSAGE_ILLEGAL == excep.getResponseCode()) {
                    throw new AsyncException(String.format("ons Client check message exception, Topic: %s, %s",
                            message.getTopic(), excep.getErrorMessage()));
                }
            }
        }
        // Reached for exceptions that are not client exceptions, and for client exceptions that
        // match none of the branches above, such as one whose cause is some other exception type.
        throw new AsyncException("defaultMQProducer send exception", e);
    }

    @Override
    public SendResult send(Object message) {
        checkServiceState();
        try {
            // The cast sits inside the try, so a non-Message argument raises a ClassCastException
            // that is caught, logged and rethrown as the generic AsyncException.
            return producer.send((Message) message);
        } catch (Exception e) {
            logger.error("Send message {} exception {}", message, e);
            // A null or non-Message argument skips the mapping and gets the generic exception.
            if (message != null && message instanceof Message)
                this.handleSendException(e, (Message) message);
            // Reached only when the mapping is skipped, because handleSendException never returns
            // normally.
            throw new AsyncException("defaultMQProducer send exception", e);
        }
    }

    @Override
    public SendResult send(Message message) {
        // Delegates to the Object overload, so the state check and the exception mapping are the
        // same.
        return send((Object) message);
    }

    /**
     * True for property names that the RocketMQ client reserves in MessageConst.systemKeySet.
     */
    public static boolean isSystemProperty(String key) {
        return MessageConst.systemKeySet.contains(key);
    }

    @Override
    public void sendOneway(Object message) {
        checkServiceState();
        try {
            producer.sendOneway((Message) message);
        } catch (Exception e) {
            logger.error("Send one way message {} failed : {}", message, e);
            // As in send, a failure for a null or non-Message argument gets the generic exception.
            if (message != null && message instanceof Message)
                this.handleSendException(e, (Message) message);
            throw new AsyncException("defaultMQProducer send exception", e);
        }
    }

    @Override
    public SendResult send(String topicKey, String tags, String keys, Object body) {
        checkServiceState();
        // Json.of turns the body into bytes, and topics.get(topicKey) supplies the topic name for
        // the new Message.
        byte[] data = Json.of(body);
        Message msg = new Message(topics.get(topicKey), tags, keys, data);
        try {
            return producer.send(msg);
        } catch (Exception e) {
            logger.error(String.format("Send message Exceptions %s", msg), e);
            this.handleSendException(e, msg);
            // Only satisfies the compiler; handleSendException always throws, so this never
            // returns.
            return null;
        }
    }

    @Override
    public void sendOneway(String topicKey, String tags, String keys, Object body) {
        checkServiceState();
        byte[] data = Json.of(body);
        final Message msg = new Message(topics.get(topicKey), tags, keys, data);
        try {
            this.producer.sendOneway(msg);
        } catch (Exception e) {
            // Logs the body object rather than the built Message.
            logger.error(String.format("Send message oneway exception, %s", body), e);
            // The mapping always throws, so a failed one-way send still reaches the caller as an
            // AsyncException.
            this.handleSendException(e, msg);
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
