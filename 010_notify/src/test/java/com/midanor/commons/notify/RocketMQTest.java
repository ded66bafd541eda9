/*
 * Runs the rocketmq vendor on a local name server and broker through a Spring context whose
 * factory bean all tests share; the context is built once and closed after the class. The tests
 * cover plain sends, including oneway and raw Message sends, and send failures that surface as
 * AsyncException with checked message prefixes. They also cover ordered delivery through a factory
 * built from a cloned configuration, transactional rollback and commit, and the SProducer and
 * SConsumer beans, which hand out started instances that are reused on later calls.
 */
package com.midanor.commons.notify;

import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeOrderlyStatus;
import com.alibaba.rocketmq.client.producer.LocalTransactionState;
import com.alibaba.rocketmq.common.consumer.ConsumeFromWhere;
import com.alibaba.rocketmq.common.message.Message;
import com.alibaba.rocketmq.common.message.MessageExt;
import com.midanor.commons.notify.autoconfigure.AsyncVendors;
import com.midanor.commons.notify.autoconfigure.CommonsNotifyAutoConfiguration;
import com.midanor.commons.notify.configure.NotifyConfiguration;
import com.midanor.commons.notify.message.consumer.Consumer;
import com.midanor.commons.notify.message.consumer.OrderConsumer;
import com.midanor.commons.notify.message.exception.AsyncException;
import com.midanor.commons.notify.message.factory.Factory;
import com.midanor.commons.notify.message.producer.OrderProducer;
import com.midanor.commons.notify.message.producer.Producer;
import com.midanor.commons.notify.message.producer.TransactionProducer;
import com.midanor.commons.notify.rocketmq.consumer.OrderConsumerImpl;
import com.midanor.commons.notify.rocketmq.factory.AsyncFactory;
import com.midanor.commons.notify.simplemessage.SConsumer;
import com.midanor.commons.notify.simplemessage.SProducer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rocketmq vendor's plain, ordered and transactional roles, and SProducer / SConsumer, on a
 * local name server and broker, through the notify auto-configuration.
 */
public class RocketMQTest {
    static ConfigurableApplicationContext context;
    static Factory factory;

    @BeforeClass
    public static void start() throws Exception {
        String address = LocalBroker.start();
        Map<String, Object> properties = new HashMap<>();
        properties.put("notify.vendor", "rocketmq");
        properties.put("notify.topics.plain", "PLAIN_T");
        properties.put("notify.topics.order", "ORDER_T");
        properties.put("notify.vendors.rocketmq.ProducerGroup", "pg");
        properties.put("notify.vendors.rocketmq.ConsumerGroup", "cg");
        properties.put("notify.vendors.rocketmq.InstanceName", "test");
        properties.put("notify.vendors.rocketmq.NameServerAddress", address);
        // Consumers from the shared factory get two threads; the ordered test removes this key
        // from its own copy.
        properties.put("notify.vendors.rocketmq.ConsumerThreadNumber", 2);
        context = LocalBroker.application(properties);
        factory = context.getBean(CommonsNotifyAutoConfiguration.FACTORY_BEAN_NAME, Factory.class);
    }

    @AfterClass
    public static void stop() {
        context.close();
    }

    @Test
    public void plainMessagesReachTheListenerOfTheirTopic() throws Exception {
        assertTrue(factory instanceof AsyncFactory);
        // Each test passes its own group names, so no two tests share a producer or consumer
        // group.
        Producer producer = factory.createProducer("plain-pg");
        producer.start();
        LocalBroker.retry(() -> producer.send("plain", "warm", "k0", "up"));

        BlockingQueue<MessageExt> received = new LinkedBlockingQueue<>();
        Consumer consumer = factory.createConsumer("plain-cg");
        // The subscription is "*", so the warm-up message tagged "warm" may arrive too; each take
        // below names the body it expects rather than relying on arrival order.
        consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);
        consumer.subscribe("PLAIN_T", "*", message -> {
            received.add(message);
            return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
        });
        consumer.start();

        // A List is sent as the JSON "[1,2]" and a String as the quoted "\"one\"", which are the
        // bodies the takes look for.
        producer.send("plain", "json", "k1", Arrays.asList(1, 2));
        producer.send(new Message("PLAIN_T", "msg", "k2", "raw".getBytes(StandardCharsets.UTF_8)));
        // A oneway send is still delivered with its key k3.
        producer.sendOneway("plain", "oneway", "k3", "one");
        MessageExt json = LocalBroker.take(received, "[1,2]");
        assertEquals("json", json.getTags());
        assertEquals("k1", json.getKeys());
        assertEquals("msg", LocalBroker.take(received, "raw").getTags());
        assertEquals("k3", LocalBroker.take(received, "\"one\"").getKeys());
        // Unsubscribes before shutdown; isClosed must be true afterwards.
        consumer.unsubscribe("PLAIN_T");
        consumer.shutdown();
        assertTrue(consumer.isClosed());
    }

    /**
     * Runs the send and returns the message of the AsyncException it throws; a send that returns
     * normally fails the test with an AssertionError, and other exceptions pass through.
     */
    static String failure(Runnable send) {
        try {
            send.run();
        } catch (AsyncException e) {
            return e.getMessage();
        }
        throw new AssertionError("the send must fail");
    }

    @Test
    public void failedSendsBecomeAsyncExceptions() throws Exception {
        Producer idle = factory.createProducer("idle-pg");
        // A producer that was created but never started rejects the send.
        assertTrue(failure(() -> idle.send("plain", null, null, "x")).startsWith("You do not have start the producer"));

        Producer producer = factory.createProducer("checked-pg");
        producer.start();
        // An alias with no configured topic yields an exception naming Topic: null.
        assertTrue(failure(() -> producer.send("no such alias", null, null, "x")).startsWith("Topic does not exist, Topic: null"));
        // An empty body is rejected by the client's message check, which names the topic.
        assertTrue(failure(() -> producer.send(new Message("PLAIN_T", new byte[0])))
                .startsWith("ons Client check message exception, Topic: PLAIN_T"));

        // A cloned configuration points the name server at a free port under its own instance
        // name, so this send fails with "defaultMQProducer send exception"; the finally block
        // shuts the producer down even when the assertion fails.
        NotifyConfiguration nowhere = context.getBean(NotifyConfiguration.class).clone();
        nowhere.getVendors().get(AsyncVendors.rocketmq).put("NameServerAddress", "127.0.0.1:" + LocalBroker.freePort());
        nowhere.getVendors().get(AsyncVendors.rocketmq).put("InstanceName", "lost");
        Producer lost = new AsyncFactory(nowhere).createProducer("lost-pg");
        lost.start();
        try {
            assertEquals("defaultMQProducer send exception",
                    failure(() -> lost.send(new Message("LOST_T", "x".getBytes(StandardCharsets.UTF_8)))));
        } finally {
            lost.shutdown();
        }
    }

    @Test
    public void orderedMessagesArriveInTheOrderOfTheirQueue() throws Exception {
        NotifyConfiguration configuration = context.getBean(NotifyConfiguration.class).clone();
        configuration.getVendors().get(AsyncVendors.rocketmq).put("ProducerGroup", "order-pg");
        configuration.getVendors().get(AsyncVendors.rocketmq).put("ConsumerGroup", "order-cg");
        // Removing ConsumerThreadNumber from this copy leaves the thread count for the ordered
        // consumer unset.
        configuration.getVendors().get(AsyncVendors.rocketmq).remove("ConsumerThreadNumber");
        OrderProducer producer = new AsyncFactory(configuration).createOrderProducer();
        producer.start();
        Message warm = new Message("ORDER_T", "warm", "up".getBytes(StandardCharsets.UTF_8));
        LocalBroker.retry(() -> producer.send(warm, (queues, msg, arg) -> queues.get(0), null));

        OrderConsumer consumer = new AsyncFactory(configuration).createOrderedConsumer();
        ((OrderConsumerImpl) consumer).setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);
        List<String> seen = new ArrayList<>();
        consumer.subscribe("ORDER_T", "seq", message -> {
            // seen is a plain ArrayList, so the listener and the final comparison both lock on it.
            synchronized (seen) {
                seen.add(new String(message.getBody(), StandardCharsets.UTF_8));
            }

            return ConsumeOrderlyStatus.SUCCESS;
        });
        List<String> sent = LocalBroker.sendInOrder(producer, "ORDER_T", "seq");
        consumer.start();
        // Polls every 200 ms for up to 60 s until ten bodies have arrived; on timeout the loop
        // simply ends and the shortfall shows up in the assertEquals below.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && seen.size() < 10; ) {
            Thread.sleep(200);
        }
        synchronized (seen) {
            assertEquals(sent, seen);
        }
        consumer.shutdown();
    }

    @Test
    public void onlyCommittedTransactionsAreDelivered() throws Exception {
        Producer plain = factory.createProducer("tx-warm-pg");
        plain.start();
        LocalBroker.retry(() -> plain.send(new Message("TX_T", "warm", "up".getBytes(StandardCharsets.UTF_8))));
        BlockingQueue<MessageExt> received = new LinkedBlockingQueue<>();
        // bodies records every delivered body, so it would hold "rolled back" if that message were
        // ever delivered.
        List<String> bodies = new java.util.concurrent.CopyOnWriteArrayList<>();
        Consumer consumer = factory.createConsumer("tx-cg");
        consumer.subscribe("TX_T", "tx", message -> {
            bodies.add(new String(message.getBody(), StandardCharsets.UTF_8));
            received.add(message);
            return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
        });
        consumer.start();

        Properties properties = new Properties();
        properties.put("ProducerGroup", "tx-pg");
        properties.put("ConsumerGroup", "tx-cg");
        // The name server address comes from the context's NotifyConfiguration.value lookup rather
        // than a local variable.
        properties.put("NameServerAddress", context.getBean(NotifyConfiguration.class).value("NameServerAddress"));
        TransactionProducer producer = factory.createTransactionProducer(properties,
                message -> LocalTransactionState.ROLLBACK_MESSAGE);
        producer.start();
        producer.send(new Message("TX_T", "tx", "rolled back".getBytes(StandardCharsets.UTF_8)),
                (message, arg) -> LocalTransactionState.ROLLBACK_MESSAGE, null);
        LocalBroker.sendUntilReceived(received, "committed", () -> producer.send(
                new Message("TX_T", "tx", "committed".getBytes(StandardCharsets.UTF_8)),
                (message, arg) -> LocalTransactionState.COMMIT_MESSAGE, null));
        // The two-second wait lets a late delivery of the rolled-back message reach bodies before
        // assertFalse runs.
        Thread.sleep(2000);
        producer.shutdown();
        consumer.shutdown();
        assertFalse(bodies.contains("rolled back"));
    }

    @Test
    public void simpleProducerAndConsumerAreStartedOnFirstUse() throws Exception {
        SProducer sProducer = context.getBean(SProducer.class);
        Producer producer = sProducer.getProducer();
        // getProducer returns a producer that is already started, and the second call returns the
        // same instance.
        assertTrue(producer.isStarted());
        assertSame(producer, sProducer.getProducer());
        LocalBroker.retry(() -> producer.send("plain", "simple", null, "warm"));

        BlockingQueue<MessageExt> received = new LinkedBlockingQueue<>();
        SConsumer sConsumer = context.getBean(SConsumer.class);
        Consumer consumer = sConsumer.getConsumer("plain", "simple", message -> {
            received.add(message);
            return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
        });
        assertTrue(consumer.isStarted());
        // A second getConsumer call with another alias, tag and a null listener returns the same
        // started consumer, so the first call's subscription is the one in use.
        assertSame(consumer, sConsumer.getConsumer("other", "*", null));
        LocalBroker.sendUntilReceived(received, "\"hello\"", () -> producer.send("plain", "simple", null, "hello"));
        // Producers created directly from the factory are not started until start() is called.
        assertFalse(factory.createProducer("never-started").isStarted());
    }
}
