/*
 * Runs ons transactional sends behind a RocketMQ-style TransactionProducer contract. The
 * constructor passes the credentials, the ProducerId and an optional NAMESRV_ADDR to an ons
 * transaction producer, together with a checker. It also builds a RocketMQ TransactionMQProducer
 * that in this class is only read by start, to confirm the listener is present. Both the checker
 * and the per-send executer turn the ons message into a MessageExt, call the RocketMQ listener or
 * executer, and map its LocalTransactionState to an ons TransactionStatus. The started and closed
 * flags guard start and shutdown the same way as the other producers.
 */
package com.midanor.commons.notify.ons.producer;

import com.alibaba.rocketmq.client.producer.LocalTransactionExecuter;
import com.alibaba.rocketmq.client.producer.LocalTransactionState;
import com.alibaba.rocketmq.client.producer.SendResult;
import com.alibaba.rocketmq.client.producer.SendStatus;
import com.alibaba.rocketmq.client.producer.TransactionCheckListener;
import com.alibaba.rocketmq.client.producer.TransactionMQProducer;
import com.alibaba.rocketmq.common.message.MessageConst;
import com.alibaba.rocketmq.common.message.MessageExt;
import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.aliyun.openservices.ons.api.transaction.LocalTransactionChecker;
import com.aliyun.openservices.ons.api.transaction.TransactionStatus;
import com.midanor.commons.notify.message.producer.TransactionProducer;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * TransactionProducerImpl
 */
public class TransactionProducerImpl implements TransactionProducer {

    private TransactionMQProducer rocketProducer = null;
    private com.aliyun.openservices.ons.api.transaction.TransactionProducer producer;

    /**
     * 是否启动
     */
    private final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * 是否关机
     */
    private final AtomicBoolean closed = new AtomicBoolean(false);

    public TransactionProducerImpl(Properties properties, final TransactionCheckListener listener,
                                   String accessKey, String secretKey) {
        Properties pr = new Properties();
        pr.setProperty("AccessKey", accessKey);
        pr.setProperty("SecretKey", secretKey);
        // Properties.setProperty rejects a null value, so a missing ProducerId throws
        // NullPointerException here. Unlike ProducerImpl, no ONSAddr or timeout is passed on.
        pr.setProperty("ProducerId", properties.getProperty("ProducerId"));
        //rocketMQ 所需要的字段
        if (properties.get("NAMESRV_ADDR") != null) {
            // Properties.get reads only the table itself, so a NAMESRV_ADDR that exists only in
            // the defaults of the given Properties is not copied.
            pr.setProperty("NAMESRV_ADDR", String.valueOf(properties.get("NAMESRV_ADDR")));
        }
        //兼容rocketMQ事务消息逻辑
        rocketProducer = new TransactionMQProducer(properties.getProperty("ProducerId"));
        // Receives null when NAMESRV_ADDR is absent. This producer is never started in this class.
        rocketProducer.setNamesrvAddr(properties.getProperty("NAMESRV_ADDR"));
        rocketProducer.setTransactionCheckListener(listener);


        producer = ONSFactory.createTransactionProducer(
                pr, new LocalTransactionChecker() {
                    @Override
                    public TransactionStatus check(com.aliyun.openservices.ons.api.Message msg) {
                        //兼容rocketMQ
                        MessageExt ext = new MessageExt();
                        ext.setBody(msg.getBody());
                        ext.setTopic(msg.getTopic());
                        ext.setTags(msg.getTag());
                        ext.setKeys(msg.getKey());
                        if (msg.getUserProperties() != null) {
                            Properties userProperties = msg.getUserProperties();
                            // Each user property is copied on its own, and any exception is
                            // swallowed so the remaining entries are still copied. A value that is
                            // not a String comes back from getProperty as null and is stored as
                            // the text "null".
                            for (Object key : userProperties.keySet()) {
                                try {
                                    String name = String.valueOf(key);
                                    ext.putUserProperty(name, String.valueOf(userProperties.getProperty(name)));
                                } catch (Exception ex) {

                                }
                            }
                        }

                        // COMMIT_MESSAGE commits and UNKNOW asks to be checked again later;
                        // ROLLBACK_MESSAGE and any other state roll back. A null state makes the
                        // switch throw NullPointerException.
                        LocalTransactionState state = listener.checkLocalTransactionState(ext);
                        switch (state) {
                            case COMMIT_MESSAGE:
                                return TransactionStatus.CommitTransaction;
                            case UNKNOW:
                                return TransactionStatus.Unknow;
                            case ROLLBACK_MESSAGE:
                            default:
                                return TransactionStatus.RollbackTransaction;
                        }
                    }
                });
    }

    @Override
    public void start() {
        // The flag is set first, and cleared again after a missing listener or a failed start, so
        // isStarted stays false and a second call tries again.
        if (started.compareAndSet(false, true)) {
            // A null listener is accepted by the constructor and only rejected here. The flag is
            // reset before throwing.
            if (rocketProducer.getTransactionCheckListener() == null) {
                started.set(false);
                throw new IllegalArgumentException("TransactionCheckListener is null");
            }
            try {
                producer.start();
            } catch (Exception e) {
                started.set(false);
                // Failures are wrapped in a plain RuntimeException, unlike ProducerImpl, which
                // uses AsyncException.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * 关机，清理在此过程中自己产生的资源
     */
    @Override
    public void shutdown() {
        if (closed.compareAndSet(false, true)) {
            // Only the ons producer is shut down; the RocketMQ producer was never started here.
            producer.shutdown();
        }
    }

    @Override
    public SendResult send(com.alibaba.rocketmq.common.message.Message msg,
                           final LocalTransactionExecuter tranExecuter, Object arg) {
        try {
            // Topic, tags, keys, body and the user properties are copied.
            Message message = new Message(msg.getTopic(), msg.getTags(), msg.getKeys(),
                    msg.getBody());
            // Non-system entries are forwarded as ons user properties. These are the entries the
            // executer and checker later copy back into the MessageExt.
            for (Map.Entry<String, String> property : msg.getProperties().entrySet()) {
                if (!MessageConst.systemKeySet.contains(property.getKey())) {
                    message.putUserProperties(property.getKey(), property.getValue());
                }
            }
            com.aliyun.openservices.ons.api.transaction.LocalTransactionExecuter executer =
                    new com.aliyun.openservices.ons.api.transaction.LocalTransactionExecuter() {
                        @Override
                        public TransactionStatus execute(Message msg, Object arg) {
                            //兼容rocketMQ
                            MessageExt ext = new MessageExt();
                            ext.setBody(msg.getBody());
                            ext.setTopic(msg.getTopic());
                            ext.setTags(msg.getTag());
                            ext.setKeys(msg.getKey());
                            if (msg.getUserProperties() != null) {
                                Properties userProperties = msg.getUserProperties();
                                // The same per-key copy as in the checker: errors are swallowed,
                                // and non-String values become "null".
                                for (Object key : userProperties.keySet()) {
                                    try {
                                        String name = String.valueOf(key);
                                        ext.putUserProperty(name, String.valueOf(userProperties.getProperty(name)));
                                    } catch (Exception ex) {

                                    }
                                }
                            }

                            LocalTransactionState state = tranExecuter.executeLocalTransactionBranch(ext, arg);
                            // Same mapping as the checker: UNKNOW leaves the decision to a later
                            // check.
                            switch (state) {
                                case COMMIT_MESSAGE:
                                    return TransactionStatus.CommitTransaction;
                                case UNKNOW:
                                    return TransactionStatus.Unknow;
                                case ROLLBACK_MESSAGE:
                                default:
                                    return TransactionStatus.RollbackTransaction;
                            }
                        }
                    };

            com.aliyun.openservices.ons.api.SendResult sendResult = producer.send(message, executer, arg);
            SendResult result = new SendResult();
            // SEND_OK is set whenever producer.send returns. The local transaction's commit,
            // rollback or unknown state is not reflected in the result.
            result.setMsgId(sendResult.getMessageId());
            result.setSendStatus(SendStatus.SEND_OK);
            return result;
        } catch (RuntimeException e) {
            // Any runtime failure from building the message or sending it is wrapped once more in
            // a RuntimeException, with the original as its cause.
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
