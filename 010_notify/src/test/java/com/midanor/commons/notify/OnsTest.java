/*
 * Runs the ons vendor's plain, ordered and transactional producers and consumers against the
 * broker whose address LocalBroker.start returns. The @BeforeClass method builds a Spring context
 * from notify.* properties, and both tests share the factory bean taken from it; @AfterClass
 * closes the context. The first test sends JSON-mapped and raw messages to a concurrent consumer,
 * then checks that an ordered consumer sees the sendInOrder bodies in order and never runs two
 * callbacks at once. The second test commits one transaction at send time, then commits another
 * only through the checker's second call.
 */
package com.midanor.commons.notify;

import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeOrderlyStatus;
import com.alibaba.rocketmq.client.producer.LocalTransactionState;
import com.alibaba.rocketmq.common.message.Message;
import com.alibaba.rocketmq.common.message.MessageExt;
import com.midanor.commons.notify.autoconfigure.AsyncVendors;
import com.midanor.commons.notify.autoconfigure.CommonsNotifyAutoConfiguration;
import com.midanor.commons.notify.configure.NotifyConfiguration;
import com.midanor.commons.notify.message.consumer.Consumer;
import com.midanor.commons.notify.message.consumer.OrderConsumer;
import com.midanor.commons.notify.message.factory.Factory;
import com.midanor.commons.notify.message.producer.OrderProducer;
import com.midanor.commons.notify.message.producer.Producer;
import com.midanor.commons.notify.message.producer.TransactionProducer;
import com.midanor.commons.notify.ons.factory.AsyncFactory;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The ons vendor's plain, ordered and transactional roles through ons-client on the local broker.
 */
public class OnsTest {
    static ConfigurableApplicationContext context;
    static Factory factory;
    /**
     * Kept in a static field because the transactional test passes the same address again as
     * NAMESRV_ADDR in its own Properties.
     */
    static String address;

    @BeforeClass
    public static void start() throws Exception {
        address = LocalBroker.start();
        Map<String, Object> properties = new HashMap<>();
        properties.put("notify.vendor", "ons");
        // Maps the alias "plain" to topic ONS_T, so send("plain", ...) below reaches the consumer
        // subscribed to ONS_T.
        properties.put("notify.topics.plain", "ONS_T");
        properties.put("notify.vendors.ons.AccessKey", "ak");
        properties.put("notify.vendors.ons.SecretKey", "sk");
        properties.put("notify.vendors.ons.ProducerId", "PID_ONS");
        properties.put("notify.vendors.ons.ConsumerId", "CID_ONS");
        properties.put("notify.vendors.ons.NAMESRV_ADDR", address);
        properties.put("notify.vendors.ons.ONSAddr", "http://" + address);
        context = LocalBroker.application(properties);
        // The factory is looked up by the auto-configuration's bean name, not only by type.
        factory = context.getBean(CommonsNotifyAutoConfiguration.FACTORY_BEAN_NAME, Factory.class);
    }

    @AfterClass
    public static void stop() {
        context.close();
    }

    @Test
    public void plainAndOrderedRolesSendAndReceive() throws Exception {
        assertTrue(factory instanceof AsyncFactory);
        Producer producer = factory.createProducer();
        producer.start();
        // The warm-up uses tag "warm", which neither the "plain" nor the "order" subscription
        // matches, and it goes out before any consumer subscribes.
        LocalBroker.retry(() -> producer.send("plain", "warm", null, "up"));

        BlockingQueue<MessageExt> received = new LinkedBlockingQueue<>();
        Consumer consumer = factory.createConsumer();
        consumer.subscribe("ONS_T", "plain", message -> {
            received.add(message);
            return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
        });
        consumer.start();
        // The map {a=1} arrives as the body {"a":1}, so a non-Message payload is sent as JSON; the
        // tag and key given to send come back through getTags and getKeys.
        MessageExt message = LocalBroker.sendUntilReceived(received, "{\"a\":1}", () -> producer.send("plain", "plain", "k", map("a", 1)));
        assertEquals("plain", message.getTags());
        assertEquals("k", message.getKeys());
        // A ready-made Message is sent as it is, so the consumer receives its raw bytes as the
        // body.
        LocalBroker.sendUntilReceived(received, "raw", () -> producer.send(new Message("ONS_T", "plain", "raw".getBytes(StandardCharsets.UTF_8))));
        consumer.shutdown();

        OrderProducer orderProducer = factory.createOrderProducer();
        orderProducer.start();
        OrderConsumer orderConsumer = factory.createOrderedConsumer();
        List<String> seen = new CopyOnWriteArrayList<>();
        AtomicInteger busy = new AtomicInteger();
        // busy counts callbacks in flight; if a second one begins while the first is parked for 50
        // ms, its body is stored with "overlapped ", so the final assertEquals fails on concurrent
        // delivery as well as on reordering.
        orderConsumer.subscribe("ONS_T", "order", m -> {
            String body = new String(m.getBody(), StandardCharsets.UTF_8);
            // The "ordered" probe goes only into received, not into seen, so seen holds just the
            // bodies from sendInOrder.
            if (!"ordered".equals(body)) {
                seen.add((busy.incrementAndGet() > 1 ? "overlapped " : "") + body);
                LockSupport.parkNanos(50_000_000L);
                busy.decrementAndGet();
            }
            received.add(m);
            return ConsumeOrderlyStatus.SUCCESS;
        });
        orderConsumer.start();
        // The selector always returns queues.get(0), and the probe is sent until it arrives, so
        // the ordered consumer is known to receive before the real sequence is sent.
        LocalBroker.sendUntilReceived(received, "ordered", () -> orderProducer.send(
                new Message("ONS_T", "order", "ordered".getBytes(StandardCharsets.UTF_8)), (queues, m, arg) -> queues.get(0), null));
        List<String> sent = LocalBroker.sendInOrder(orderProducer, "ONS_T", "order");
        // Comparison waits until the body "9" has been received.
        LocalBroker.take(received, "9");
        assertEquals(sent, seen);
        orderConsumer.shutdown();
    }

    @Test
    public void transactionalRoleCommits() throws Exception {
        // Uses its own producer id and consumer id for the ONS_TX topic instead of PID_ONS and
        // CID_ONS.
        Producer plain = factory.createProducer("PID_ONS_WARM");
        plain.start();
        LocalBroker.retry(() -> plain.send(new Message("ONS_TX", "warm", "up".getBytes(StandardCharsets.UTF_8))));
        BlockingQueue<MessageExt> received = new LinkedBlockingQueue<>();
        Consumer consumer = factory.createConsumer("CID_ONS_TX");
        consumer.subscribe("ONS_TX", "tx", message -> {
            received.add(message);
            return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
        });
        consumer.start();

        Properties properties = new Properties();
        properties.put("ProducerId", "PID_ONS_TX");
        properties.put("NAMESRV_ADDR", address);
        // The checker commits anything it is asked about, and the executor passed to send also
        // commits, so "committed" must arrive.
        TransactionProducer producer = factory.createTransactionProducer(properties, message -> LocalTransactionState.COMMIT_MESSAGE);
        producer.start();
        LocalBroker.sendUntilReceived(received, "committed", () -> producer.send(
                new Message("ONS_TX", "tx", "committed".getBytes(StandardCharsets.UTF_8)),
                (message, arg) -> LocalTransactionState.COMMIT_MESSAGE, null));
        producer.shutdown();

        // Undecided at send and at the first check; the second check commits what carries its property.
        AtomicInteger checks = new AtomicInteger();
        // The same Properties object is reused with a new ProducerId, so the pending producer runs
        // under a group separate from PID_ONS_TX.
        properties.put("ProducerId", "PID_ONS_PENDING");
        // The configuration bean is cloned before its ons map is edited, so the context's bean
        // keeps PID_ONS; the new AsyncFactory gets the copy and the same ak/sk.
        NotifyConfiguration configuration = context.getBean(NotifyConfiguration.class).clone();
        configuration.getVendors().get(AsyncVendors.ons).put("ProducerId", "PID_ONS_PENDING");
        // The first check returns UNKNOW; every later check commits only when the user property
        // pending is "yes" and otherwise rolls back.
        TransactionProducer pending = new AsyncFactory(configuration, "ak", "sk").createTransactionProducer(properties, message ->
                checks.incrementAndGet() == 1 ? LocalTransactionState.UNKNOW : "yes".equals(message.getUserProperty("pending"))
                        ? LocalTransactionState.COMMIT_MESSAGE : LocalTransactionState.ROLLBACK_MESSAGE);
        pending.start();
        Message later = new Message("ONS_TX", "tx", "checked".getBytes(StandardCharsets.UTF_8));
        later.putUserProperty("pending", "yes");
        // The local executor answers UNKNOW, so delivery depends entirely on the checker.
        pending.send(later, (message, arg) -> LocalTransactionState.UNKNOW, null);
        assertEquals("yes", LocalBroker.take(received, "checked").getUserProperty("pending"));
        // At least two checks are needed: the first undecided one and the one that commits.
        assertTrue(checks.get() >= 2);
        pending.shutdown();
        consumer.shutdown();
    }

    /**
     * Builds a one-entry map used as a payload that is serialized to JSON.
     */
    static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
