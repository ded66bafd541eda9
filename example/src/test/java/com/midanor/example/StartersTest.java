/*
 * Boots the full example app to check the health endpoint body, the conversionService turning maps
 * into Consumer and Provider entries, and ConfigAutoConfiguration's bound values.
 */
package com.midanor.example;

import com.midanor.commons.boot.rpc.Consumer;
import com.midanor.commons.boot.rpc.Provider;
import com.midanor.commons.config.ConfigAutoConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.convert.ConversionService;
import org.springframework.test.context.junit4.SpringRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class StartersTest {
    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private ConversionService conversionService;

    @Autowired
    private ConfigAutoConfiguration config;

    @Test
    public void healthNamesTheApplication() {
        // The health body holds only the application name.
        assertEquals("{\"application\":\"example\"}", rest.getForObject("/health", String.class));
    }

    @Test
    public void conversionServiceTurnsMapsIntoRpcEntries() {
        // String and Integer values are mixed on purpose: the type text resolves to a class, "300"
        // becomes 300, and the unknown key is ignored.
        Map<String, Object> map = new HashMap<>();
        map.put("type", "java.lang.Runnable");
        map.put("group", "G");
        map.put("version", "2.0");
        map.put("ref", "bean");
        map.put("timeout", "300");
        map.put("retries", 2);
        map.put("unknown", 1);
        Consumer<?> consumer = conversionService.convert(map, Consumer.class);
        assertEquals(Runnable.class, consumer.getType());
        assertEquals("G", consumer.getGroup());
        assertEquals("2.0", consumer.getVersion());
        assertEquals(Integer.valueOf(300), consumer.getTimeout());
        assertEquals(Integer.valueOf(2), consumer.getRetries());
        Provider<?> provider = conversionService.convert(map, Provider.class);
        assertEquals("bean", provider.getRef());
        // The identifier joins provider, type, group G, version 2.0 and the given suffix with
        // underscores.
        assertEquals("providerjava.lang.Runnable_G_2.0_wrapper", provider.identifier("wrapper"));
    }

    @Test
    public void configurationBeansAreBoundAndInjected() {
        assertEquals("zookeeper://localhost:2181", config.getDubbo().getRegistry());
        assertNotNull(config.getModule().getCommon());
        assertNotNull(config.getModule().getWorkday());
        // Common and workday are bound but district is expected to stay null.
        assertNull(config.getModule().getDistrict());
        assertNotNull(config.getConfig());
    }
}
