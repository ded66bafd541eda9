/*
 * Sends messages through a plain ons producer while exposing RocketMQ-style results to callers.
 * The constructor builds the client properties from the configured ons vendor map and the
 * credentials. The caller then runs start before sending and shutdown once at the end, with two
 * flags tracking each step. Each send path turns its input into an ons Message: a RocketMQ
 * message, an ons message, or a topic alias plus tag, key and payload. It maps any successful
 * return to a SEND_OK result and routes every RuntimeException through handleSendError, which
 * always rethrows as AsyncException.
 */
package com.midanor.commons.notify.ons.producer;

import com.alibaba.rocketmq.client.exception.MQBrokerException;
import com.alibaba.rocketmq.client.exception.MQClientException;
import com.alibaba.rocketmq.client.producer.SendResult;
import com.alibaba.rocketmq.client.producer.SendStatus;
import com.alibaba.rocketmq.common.message.MessageConst;
import com.alibaba.rocketmq.common.protocol.ResponseCode;
import com.alibaba.rocketmq.remoting.exception.RemotingConnectException;
import com.alibaba.rocketmq.remoting.exception.RemotingTimeoutException;
import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.midanor.commons.notify.autoconfigure.AsyncVendors;
import com.midanor.commons.notify.configure.NotifyConfiguration;
import com.midanor.commons.notify.message.exception.AsyncException;
import com.midanor.commons.notify.message.producer.Producer;
import com.midanor.commons.notify.message.vendors.KeyFlag;
import com.midanor.commons.utils.json.Json;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ProducerImpl
 */
public class ProducerImpl<T> implements Producer<T> {

    private static final Logger log = LoggerFactory.getLogger(ProducerImpl.class);

    /**
     * Keys copied from the ons vendor map into the client properties, shared with
     * OrderProducerImpl. A key flagged necessary is copied even when it is absent from the map, in
     * which case String.valueOf(null) stores the text "null". ProducerId and ONSAddr are flagged
     * this way; the other two keys are copied only when present.
     */
    public static final Collection<KeyFlag> KEYS_PRODUCER =
        Arrays.asList(
                new KeyFlag("ProducerId", true),
                new KeyFlag("SendMsgTimeoutMillis", false),
                new KeyFlag("NAMESRV_ADDR", false),
                new KeyFlag("ONSAddr", true));


    /**
     * Built once, naming both accepted message classes, and thrown by convertMessage for any other
     * argument type, including null.
     */
    private static final String invalidTypeMessage =
            new StringBuilder("Object is not a valid instance of '")
                    .append(com.alibaba.rocketmq.common.message.Message.class.getName())
                    .append("' nor '")
                    .append(Message.class.getName())
                    .append("'.").toString();

    private final com.aliyun.openservices.ons.api.Producer producer;

    /**
     * 是否启动
     */
    private final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * 是否关机
     */
    private final AtomicBoolean closed = new AtomicBoolean(false);

    /**
     * Maps topic aliases to real topic names; read by the two alias-based send methods.
     */
    private Map<String, String> topics;

    /**
     * 默认初始化
     *
     * @param configuration 配置
     * @param accessKey     密钥
     * @param secretKey     密码
     */
    public ProducerImpl(NotifyConfiguration configuration, String accessKey, String secretKey) {
        topics = configuration.getTopics();
        Properties props = new Properties();
        props.setProperty("AccessKey", accessKey);
        props.setProperty("SecretKey", secretKey);
        // If the configuration has no ons entry, this is null and the first lookup in the loop
        // throws NullPointerException, because a necessary key reaches ons.get even without the
        // containsKey check.
        Map<String, Object> ons = configuration.getVendors().get(AsyncVendors.ons);
        for (KeyFlag keyFlag : KEYS_PRODUCER) {
            if (keyFlag.isNecessary() || ons.containsKey(keyFlag.getKey())) {
                props.setProperty(keyFlag.getKey(), String.valueOf(ons.get(keyFlag.getKey())));
            }
        }
        producer = ONSFactory.createProducer(props);
    }

    @Override
    public void start() {
        try {
            // The flag flips before producer.start() and back if start throws, so a second call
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
        // Only the first call reaches producer.shutdown. The started flag is not cleared, so
        // isStarted still returns true after shutdown.
        if (closed.compareAndSet(false, true)) {
            producer.shutdown();
        }
    }

    private static void handleSendError(final Exception e, final Message message)
            throws AsyncException {
        // A specific error message is produced in two cases: a client exception whose cause is a
        // connect failure, timeout or broker exception, or a causeless one with response code -1
        // or MESSAGE_ILLEGAL. Every other case, including other causes and other codes, reaches
        // the generic throw at the end. The specific messages do not attach the original
        // exception, while the generic one does. The method never returns normally, so its callers
        // need a trailing return only to satisfy the compiler.
        if (e instanceof MQClientException) {
            // Throw by producer
            if (e.getCause() != null) {
                // Connection to the broker failed
                if (e.getCause() instanceof RemotingConnectException) {
                    throw new AsyncException(String.format(
                            "Connect broker failed, Topic: %s",
                            message.getTopic()));
                }
                // Broker response send message timeout
                else if (e.getCause() instanceof RemotingTimeoutException) {
                    // The text always reports 5000 ms, whatever SendMsgTimeoutMillis was
                    // configured to.
                    throw new AsyncException(String.format(
                            "Send message to broker timeout, %dms, Topic: %s",
                            5000,
                            message.getTopic()));
                }
                // The exception thrown by broker
                else if (e.getCause() instanceof MQBrokerException) {
                    MQBrokerException excep = (MQBrokerException) e.getCause();
                    throw new AsyncException(String.format(
                            "Receive a broker exception, Topic: %s, %s",
                            message.getTopic(), excep.getErrorMessage()));
                }
            } else {
                MQClientException excep = (MQClientException) e;
                // Topic does not exist
                if (-1 == excep.getResponseCode()) {
                    throw new AsyncException(String.format(
                            "Topic does not exist, Topic: %s, %s",
                            message.getTopic(), excep.getErrorMessage()));
                } else if (ResponseCode.MESSAGE_ILLEGAL == excep.getResponseCode()) {
                    throw new AsyncException(String.format(
                            "ons Client check message exception, Topic: %s, %s",
                            message.getTopic(), excep.getErrorMessage()));
                }
            }
        }
        throw new AsyncException("defaultMQProducer send exception", e);
    }


    /**
     * A RocketMQ message is rebuilt from its topic, tags, keys and body only; its other properties
     * are not carried over. An ons message is passed through as the same object.
     */
    private static Message convertMessage(Object message) throws RuntimeException {
        if (message instanceof com.alibaba.rocketmq.common.message.Message) {
            return new Message(((com.alibaba.rocketmq.common.message.Message) message).getTopic(),
                    ((com.alibaba.rocketmq.common.message.Message) message).getTags(),
                    ((com.alibaba.rocketmq.common.message.Message) message).getKeys(),
                    ((com.alibaba.rocketmq.common.message.Message) message).getBody());
        } else if (message instanceof Message) {
            return (Message) message;
        } else {
            throw new IllegalArgumentException(invalidTypeMessage);
        }
    }

    /**
     * 发送message
     *
     * @param message message
     * @return SendResult
     */
    @Override
    public SendResult send(Object message) {
        // msg stays null when convertMessage itself throws. handleSendError then throws the
        // generic AsyncException without reading the message, as in sendOneway.
        Message msg = null;
        try {
            msg = convertMessage(message);
            com.aliyun.openservices.ons.api.SendResult sendResult = producer.send(msg);
            SendResult result = new SendResult();
            result.setSendStatus(SendStatus.SEND_OK);
            result.setMsgId(sendResult.getMessageId());
            return result;
        } catch (RuntimeException e) {
            // Both arguments fill the two placeholders, so SLF4J formats the exception as text in
            // the line.
            log.error("Send message {} failed : {}",message,e);
            handleSendError(e, msg);
        }
        // Reached only if handleSendError returns, which it never does.
        return null;
    }

    @Override
    public SendResult send(com.alibaba.rocketmq.common.message.Message msg) {
        // The cast selects the send(Object) overload, so this does not call itself recursively.
        return send((Object) msg);
    }

    /**
     * Reports whether a key is one of RocketMQ's reserved system property names.
     * TransactionProducerImpl applies the same set inline when copying user properties.
     */
    public static boolean isSystemProperty(final String key) {
        return MessageConst.systemKeySet.contains(key);
    }

    /**
     * 发送单向事件
     *
     * @param message message
     */
    @Override
    public void sendOneway(Object message) {
        // A null message is ignored here, unlike send(Object), which throws AsyncException.
        if (message == null) {
            return;
        }
        Message msg = null;
        try {
            msg = convertMessage(message);
            // Unlike the other send paths, this catch takes any Exception, not only
            // RuntimeException.
            producer.sendOneway(msg);
        } catch (Exception e) {
            log.error("Send one way message {} failed {}", message, e);
            handleSendError(e, msg);
        }
    }


    /**
     * 发送普通的普通消息，阻塞直到消息发送成功或失败
     *
     * @param topicAlias 消息主题别名
     * @param tag     消息标记
     * @param key     消息KEY
     * @param payload message
     * @return SendResult
     */
    @Override
    public SendResult send(String topicAlias, String tag, String key, Object payload) {
        // The payload is serialized outside the try, so a serialization failure propagates as
        // thrown and skips the logging and handleSendError.
        byte[] body = Json.of(payload);
        Message message = null;
        try {
            // An alias missing from topics yields a null topic.
            message = new Message(
                    topics.get(topicAlias), /* Message Topic */
                    tag, /* Message Tag*/
                    key, /* Message Key */
                    body /* Message Body */
            );
            com.aliyun.openservices.ons.api.SendResult result = producer.send(message);
            SendResult sendResult = new SendResult();
            sendResult.setSendStatus(SendStatus.SEND_OK);
            sendResult.setMsgId(result.getMessageId());
            return sendResult;
        } catch (RuntimeException e) {
            // The message is still null here if the Message constructor itself threw.
            log.error(String.format("Send message Exceptions %s", message), e);
            handleSendError(e, message);
        }
        return null;
    }

    /**
     * 发送单向回调，不关心发送结果
     *
     * @param topicAlias 消息主题别名
     * @param tag     消息标记
     * @param key     消息KEY
     * @param payload message
     */
    @Override
    public void sendOneway(String topicAlias, String tag, String key, Object payload) {
        byte[] body = Json.of(payload);
        Message message = null;
        try {
            message = new Message(
                    topics.get(topicAlias), /* Message Topic */
                    tag, /* Message Tag*/
                    key, /* Message Key */
                    body /* Message Body */
            );
            producer.sendOneway(message);
        } catch (RuntimeException e) {
            // Logs the raw payload rather than the built message.
            log.error(String.format("Send message oneway exception, %s", payload), e);
            handleSendError(e, message);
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
