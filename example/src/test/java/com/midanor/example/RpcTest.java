/*
 * Boots the example app on a random port with one NONE-group consumer, one provider backed by
 * greetingService, and defaults of group EXAMPLE and random load balancing. It checks that the
 * EXAMPLE consumer reaches the provider, both directly and through the controller. It also checks
 * the counts of provider and consumer factories, that the NONE consumer fails when called, and
 * that entries built outside Spring pick up the defaults. The last test checks that Agent reuses
 * an existing bean for a consumer and rejects a provider without a target.
 */
package com.midanor.example;

import com.midanor.commons.boot.Agent;
import com.midanor.commons.boot.properties.RpcProperties;
import com.midanor.commons.boot.rpc.Consumer;
import com.midanor.commons.boot.rpc.ConsumerFactory;
import com.midanor.commons.boot.rpc.Provider;
import com.midanor.commons.boot.rpc.ProviderFactory;

import java.util.Collections;
import java.util.function.IntSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.context.junit4.SpringRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "rpc.consumers[0].type=com.midanor.example.Greeting", "rpc.consumers[0].group=NONE",
        "rpc.providers[0].type=com.midanor.example.Greeting", "rpc.providers[0].ref=greetingService",
        "rpc.default.consumers.loadbalance=random", "rpc.default.group=EXAMPLE"})
public class RpcTest {
    // Bean name of the EXAMPLE consumer: consumer, type, group, version and the wrapper suffix
    // joined by underscores.
    private static final String CONSUMER = "consumercom.midanor.example.Greeting_EXAMPLE_1.0.0_wrapper";

    // Runs before the context starts, so the later settings check showing random proves the
    // @SpringBootTest value outranks this one.
    @BeforeClass
    public static void lowerSource() {
        // System properties rank below the test's own properties.
        System.setProperty("rpc.default.consumers.loadbalance", "roundrobin");
    }

    @Autowired
    private ApplicationContext context;

    @Autowired
    private TestRestTemplate rest;

    @Test
    public void consumedProxyCallsThePublishedProvider() {
        Greeting greeting = context.getBean(CONSUMER, Greeting.class);
        // The consumer is a JDK dynamic proxy, not the GreetingService bean itself.
        assertTrue(java.lang.reflect.Proxy.isProxyClass(greeting.getClass()));
        assertEquals("Hello, ann", greeting.greet("ann"));
        assertEquals("Hello, bob", rest.getForObject("/greet?name=bob", String.class));
    }

    @Test
    public void defaultsFillEntriesAndTakenIdentifiersAreDropped() {
        assertEquals(1, context.getBeansOfType(ProviderFactory.class).size());
        assertEquals(2, context.getBeansOfType(ConsumerFactory.class).size());
        // Nothing publishes a NONE provider, so the call must throw IllegalStateException naming
        // no provider.
        Greeting unpublished = context.getBean("consumercom.midanor.example.Greeting_NONE_1.0.0_wrapper", Greeting.class);
        try {
            unpublished.greet("ann");
            fail("a consumer without a provider must fail when called");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("no provider"));
        }

        // A Consumer built outside Spring still takes group EXAMPLE and version 1.0.0 into its
        // identifier and only the random load-balance setting.
        Consumer<Greeting> again = new Consumer<>();
        again.setType(Greeting.class);
        assertEquals("consumercom.midanor.example.Greeting_EXAMPLE_1.0.0_a_1", again.identifier("a", 1));
        assertEquals(Collections.singletonMap("loadbalance", "random"), again.getSettings());
        RpcProperties blender = new RpcProperties();
        blender.setConsumers(Collections.singletonList(again));
        // Blending in a consumer whose identifier is already taken drops it, leaving the list
        // empty.
        assertTrue(new RpcProperties().blend(blender).getConsumers().isEmpty());
    }

    @Test
    public void agentReusesABeanOfTheInterfaceAndFailsAProviderWithoutTarget() throws Exception {
        Agent agent = context.getBean(Agent.class);
        Consumer<Greeting> taken = new Consumer<>();
        taken.setType(Greeting.class);
        taken.setGroup("TAKEN");
        Greeting local = name -> "Hi, " + name;
        ((ConfigurableApplicationContext) context).getBeanFactory().registerSingleton(taken.identifier(), local);
        assertSame(local, agent.consume(taken));

        // No ref and no IntSupplier bean, so provide must throw NoSuchBeanDefinitionException
        // naming IntSupplier.
        Provider<IntSupplier> orphan = new Provider<>();
        orphan.setType(IntSupplier.class);
        try {
            agent.provide(orphan);
            fail("a provider without a target bean must not be returned as published");
        } catch (NoSuchBeanDefinitionException expected) {
            assertTrue(expected.getMessage().contains("IntSupplier"));
        }
    }
}
