/*
 * Tests the in-process event bus factory, where a subscriber registered for one producer receives
 * only that producer's events. It also tests SingletonTypes, which keeps one instance per role and
 * key in a Singletons registry.
 */
package com.midanor.commons.notify;

import com.google.common.eventbus.Subscribe;
import com.midanor.commons.notify.event.listener.EventListener;
import com.midanor.commons.notify.event.producer.EventProducer;
import com.midanor.commons.notify.eventbus.factory.EventBusFactoryImpl;
import com.midanor.commons.notify.message.SingletonTypes;
import com.midanor.commons.notify.message.producer.Producer;
import com.midanor.commons.utils.primitive.Singletons;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class InProcessTest {
    public static class Tracker implements EventListener {
        /**
         * A blocking queue lets the test poll with a timeout, so delivery may happen on another
         * thread.
         */
        final BlockingQueue<String> seen = new LinkedBlockingQueue<>();

        @Subscribe
        public void on(String event) {
            seen.add(event);
        }
    }

    @Test
    public void eventsReachTheSubscribersOfTheirProducer() throws Exception {
        EventBusFactoryImpl factory = new EventBusFactoryImpl();
        EventProducer producer = factory.createProducer("bus");
        EventProducer other = factory.createProducer("other");
        Tracker tracker = new Tracker();
        factory.createSubscriber(producer, tracker);
        // Sent before hello, so if it leaked to the tracker it would arrive first or show up in
        // the short poll after.
        other.send("elsewhere");
        producer.send("hello");
        assertEquals("hello", tracker.seen.poll(10, TimeUnit.SECONDS));
        // A short poll confirms that nothing else arrived.
        assertNull(tracker.seen.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void singletonTypesKeepOneInstancePerRoleAndKey() {
        Singletons singletons = new Singletons();
        Object producer = new Object();
        SingletonTypes.Producer.register(singletons, "g", producer);
        // A second register under g does not replace the first: get below still returns the first
        // object.
        SingletonTypes.Producer.register(singletons, "g", new Object());
        assertTrue(SingletonTypes.Producer.exist(singletons, "g"));
        // Roles are kept apart, so a Producer registration does not make Consumer exist for the
        // same key.
        assertFalse(SingletonTypes.Consumer.exist(singletons, "g"));
        assertSame(producer, SingletonTypes.Producer.get(singletons, "g"));
        assertEquals(Producer.class, SingletonTypes.Producer.getType());
    }
}
