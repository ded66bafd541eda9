/*
 * Starts the example app without a web server, with commons.boot.profiles.uri set to a temp file,
 * an HTTP endpoint, a missing endpoint or an unparsable string. Each start checks the active
 * profiles, whether the commonsBootStarterSettings source is added, and whether
 * RecordingProvisioning saw the environment.
 */
package com.midanor.example;

import com.midanor.commons.utils.env.Detector;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartUpEnvironmentTest {
    /**
     * The example key lists the profiles dev and db; the settings subtree is expected to surface
     * as greeting.text, without the settings prefix.
     */
    private static final String PROFILES = "example: dev,db\nsettings:\n  greeting:\n    text: hi\n";

    private static ConfigurableEnvironment start(String uri) {
        // Resets the static recorder and the bootstrap flag so one start's results cannot leak
        // into the next.
        RecordingProvisioning.environment = null;
        Detector.bootstrapped(false);
        // The context is closed on return, but its environment stays readable for the asserts.
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(ExampleApplication.class)
                .web(false).run("--commons.boot.profiles.uri=" + uri)) {
            assertTrue(Detector.isBootstrapped());
            return context.getEnvironment();
        }
    }

    private static void assertApplied(ConfigurableEnvironment environment) {
        assertEquals(Arrays.asList("dev", "db"), Arrays.asList(environment.getActiveProfiles()));
        // The settings source must come first, the highest precedence.
        assertEquals("commonsBootStarterSettings", environment.getPropertySources().iterator().next().getName());
        assertEquals("hi", environment.getProperty("greeting.text"));
        assertSame(environment, RecordingProvisioning.environment);
    }

    @Test
    public void profilesAndSettingsComeFromAFileOrHttpUri() throws Exception {
        File file = File.createTempFile("profiles", ".yml");
        file.deleteOnExit();
        Files.write(file.toPath(), PROFILES.getBytes(StandardCharsets.UTF_8));
        assertApplied(start(file.toURI().toString()));

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/profiles.yml", exchange -> {
            byte[] body = PROFILES.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        try {
            assertApplied(start("http://127.0.0.1:" + http.getAddress().getPort() + "/profiles.yml"));
            // A 404 still adds the settings source and runs provisioning, but activates no
            // profiles.
            ConfigurableEnvironment unread = start("http://127.0.0.1:" + http.getAddress().getPort() + "/missing");
            assertEquals(0, unread.getActiveProfiles().length);
            assertTrue(unread.getPropertySources().contains("commonsBootStarterSettings"));
            assertSame(unread, RecordingProvisioning.environment);
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void anUnparsableUriSkipsSettingsAndProvisioning() {
        // An unparsable URI skips both, so the recorder keeps the null set by start.
        ConfigurableEnvironment environment = start("::not a uri");
        assertFalse(environment.getPropertySources().contains("commonsBootStarterSettings"));
        assertNull(RecordingProvisioning.environment);
    }
}
