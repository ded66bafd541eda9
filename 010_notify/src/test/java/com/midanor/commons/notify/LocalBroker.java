package com.midanor.commons.notify;

import com.midanor.stubs.rocketmq.RocketMQLauncher;

import com.alibaba.rocketmq.common.message.Message;
import com.alibaba.rocketmq.common.message.MessageExt;
import com.midanor.commons.notify.message.producer.OrderProducer;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;

import static org.junit.Assert.assertTrue;

/**
 * One name server and broker for the tests of this part, started on free loopback ports.
 */
final class LocalBroker {
    @Configuration
    @EnableAutoConfiguration
    static class Application {
    }

    /**
     * Starts an application with the notify auto-configuration and these settings.
     */
    static ConfigurableApplicationContext application(Map<String, Object> properties) {
        SpringApplication application = new SpringApplication(Application.class);
        application.setWebEnvironment(false);
        application.setDefaultProperties(properties);
        return application.run();
    }

    private static String address;

    static synchronized String start() throws Exception {
        if (null == address) {
            int broker;
            do {
                broker = freePort();
            } while (!free(broker - 2) || !free(broker + 1));
            address = new RocketMQLauncher(freePort(), broker).start();
        }
        return address;
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static boolean free(int port) {
        try (ServerSocket ignored = new ServerSocket(port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The first sends to a new topic fail until the broker has created it: retry for a minute.
     */
    static <T> T retry(Callable<T> send) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(1000)) {
            try {
                return send.call();
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    /**
     * Waits up to a minute for the body among the received messages.
     */
    static MessageExt take(BlockingQueue<MessageExt> received, String body) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            for (MessageExt message : received) {
                if (body.equals(new String(message.getBody(), StandardCharsets.UTF_8))) return message;
            }
        }
        throw new AssertionError("not received: " + body);
    }

    /**
     * Sends until the listener has the body, for a minute at most.
     */
    static MessageExt sendUntilReceived(BlockingQueue<MessageExt> received, String body, Runnable send) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; ; ) {
            send.run();
            for (MessageExt message; null != (message = received.poll(1, TimeUnit.SECONDS)); ) {
                if (body.equals(new String(message.getBody(), StandardCharsets.UTF_8))) return message;
            }
            assertTrue("not received: " + body, System.currentTimeMillis() < end);
        }
    }

    /**
     * Sends the bodies "0" to "9" with one argument, so into one queue, and returns them in order.
     */
    static List<String> sendInOrder(OrderProducer producer, String topic, String tag) {
        List<String> sent = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            sent.add(String.valueOf(i));
            producer.send(new Message(topic, tag, String.valueOf(i).getBytes(StandardCharsets.UTF_8)),
                    (queues, msg, arg) -> queues.get((Integer) arg % queues.size()), 7);
        }
        return sent;
    }
}
