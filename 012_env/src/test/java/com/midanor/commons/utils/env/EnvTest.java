/*
 * Tests the env utilities one area per test: GenericSetting path lookups, flattening and joins,
 * and MergeKit's in-place merge with a logging callback and Printer. Further tests cover
 * Configure.config binding by setters with system-property precedence,
 * StandardEnvironmentBlender.filter over nested composites, Detector checks and WeakBeanHolder in
 * a running Spring Boot context. map builds nested maps from alternating keys and values for all
 * of them, and BinderTest uses it too.
 */
package com.midanor.commons.utils.env;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.env.CompositePropertySource;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.PropertySource;
import org.springframework.core.env.StandardEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class EnvTest {

    /**
     * Takes alternating keys and values; an odd number of arguments ends in an
     * ArrayIndexOutOfBoundsException.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    @Test
    public void settingsTreesGetMergeAndJoin() {
        GenericSetting setting = new GenericSetting(map("db", map("url", "jdbc", "pool", map("max", 5)), "name", "x"));
        // get takes a default and a path; a missing key or a path through a leaf such as "name"
        // returns the default.
        assertEquals(5, (int) setting.get(0, "db", "pool", "max"));
        assertEquals("none", setting.get("none", "db", "missing"));
        assertEquals("none", setting.get("none", "name", "deeper"));
        // With flattening, every nested level becomes a dotted key: db.pool.max -> 5.
        assertEquals(map("db.url", "jdbc", "db.pool.max", 5, "name", "x"), setting.merge(null, setting, null, true));
        // Without full flattening, each nested map gets its own dotted key and keeps only its
        // leaves: "db" holds url, "db.pool" holds max.
        assertEquals(map("db", map("url", "jdbc"), "db.pool", map("max", 5), "name", "x"), setting.merge(null, setting, null, false));
        assertTrue(setting.merge(null, null, null, true).isEmpty());
        // join returns the subtree under "db", flattened, and null for an absent key.
        assertEquals(map("url", "jdbc", "pool.max", 5), setting.join("db"));
        assertNull(setting.join("missing"));
    }

    @Test
    public void deepMergeReportsEachChange() {
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        Logger logger = (Logger) LoggerFactory.getLogger("merge");
        logger.addAppender(appender);
        Map<String, Object> source = map("keep", 1, "gone", 2, "nested", map("a", 1));
        // merge edits source in place and returns it; the callback logs each change as [A] added,
        // [D] deleted or [M] modified, with a dotted path and old -> new, and logs nothing for the
        // unchanged key keep.
        Map<String, Object> merged = MergeKit.merge(null, source,
                map("keep", 1, "nested", map("a", 2), "added", 3), new LogMergeCallback<>(logger));
        assertSame(source, merged);
        assertEquals(map("keep", 1, "nested", map("a", 2), "added", 3), merged);
        List<String> lines = new ArrayList<>();
        for (ILoggingEvent event : appender.list) lines.add(event.getFormattedMessage());
        // Lines are sorted because the order of the merge events is not fixed.
        Collections.sort(lines);
        assertEquals(Arrays.asList("[PROPERTIES][A] added = null -> 3", "[PROPERTIES][D] gone = 2 -> null",
                "[PROPERTIES][M] nested.a = 1 -> 2"), lines);

        // Events 3 and 4 follow the three merge lines: prefix and suffix wrap "k=1", and with no
        // value and null wrappers the result is "k=".
        Printer.print(logger, "<", ">", "k", 1);
        Printer.print(logger, null, null, "k");
        assertEquals("<k=1>", appender.list.get(3).getFormattedMessage());
        assertEquals("k=>", appender.list.get(4).getFormattedMessage());
    }

    @ConfigurationProperties(prefix = "app")
    public static class Settings {
        String name;
        Integer port;
        Long size;
        List<String> skipped;

        public void setName(String name) {
            this.name = name;
        }

        public void setPort(Integer port) {
            this.port = port;
        }

        public void setSize(Long size) {
            this.size = size;
        }

        public void setSkipped(List<String> skipped) {
            this.skipped = skipped;
        }
    }

    public static class NoDefault {
        public NoDefault(String any) {
        }
    }

    @Test
    public void beanFromTheEnvironmentBySetters() {
        StandardEnvironment environment = new StandardEnvironment();
        environment.getPropertySources().addFirst(new MapPropertySource("m",
                map("app.name", "env", "APP.PORT", "80", "app.size", "9", "app.skipped", "a")));
        // The system property wins over the environment source's "env"; the finally block clears
        // it so other tests are not affected.
        System.setProperty("app.name", "system");
        try {
            Settings settings = Configure.config(Settings.class, environment);
            assertEquals("system", settings.name);
            // The upper-case key APP.PORT still binds port, and "9" is converted to Long.
            assertEquals(Integer.valueOf(80), settings.port);
            assertEquals(Long.valueOf(9), settings.size);
            // skipped stays null even though app.skipped is "a".
            assertNull(settings.skipped);
        } finally {
            System.clearProperty("app.name");
        }
        // A class without a no-argument constructor yields null rather than an exception.
        assertNull(Configure.config(NoDefault.class, environment));
    }

    @Test
    public void filterKeepsSourcesHoldingAKey() {
        MapPropertySource hit = new MapPropertySource("hit", map("k", 1));
        MapPropertySource nested = new MapPropertySource("nested", map("k", 2));
        CompositePropertySource inner = new CompositePropertySource("inner");
        inner.addPropertySource(nested);
        CompositePropertySource outer = new CompositePropertySource("outer");
        outer.addPropertySource(inner);
        outer.addPropertySource(new MapPropertySource("direct", map("k", 3)));
        List<PropertySource<?>> sources = Arrays.asList(hit, new MapPropertySource("miss", map("x", 1)), outer);
        MapPropertySource extra = new MapPropertySource("extra", map("k", 4));
        // filter keeps hit, and extra because it holds k. Inside outer it descends to inner and
        // keeps nested, the first holder of k, but not direct, and the null extra adds nothing.
        // The result is compared as a set, so order is ignored.
        assertEquals(new java.util.HashSet<>(Arrays.asList(hit, nested, extra)), new StandardEnvironmentBlender()
                .filter(Collections.singletonList("k"), sources.iterator(), extra, null));
        // A null key list yields an empty result.
        assertTrue(new StandardEnvironmentBlender().filter(null, sources.iterator()).isEmpty());
    }

    public static class UnderJUnitCore {
        /**
         * Static so the outcome survives the separate JUnitCore run and can be read by the outer
         * test.
         */
        static boolean seen;

        @Test
        public void record() {
            seen = Detector.isTestEnvironment();
        }
    }

    @Configuration
    @EnableAutoConfiguration
    static class Application {
    }

    @Test
    public void detectorAndWeakBeanHolder() {
        // Calls isTestEnvironment from inside a JUnitCore run, which must report true.
        new JUnitCore().run(UnderJUnitCore.class);
        assertTrue(UnderJUnitCore.seen);
        StandardEnvironment environment = new StandardEnvironment();
        environment.getPropertySources().addFirst(new MapPropertySource("m", map("present", 1)));
        // True when any one of the names is present; with no names the answer is false.
        assertTrue(Detector.isAnyPropertyExist(environment, "absent", "present"));
        assertFalse(Detector.isAnyPropertyExist(environment));

        GenericApplicationContext parent = new GenericApplicationContext();
        GenericApplicationContext child = new GenericApplicationContext(parent);
        // With the flag off, even a child context is not ready; with it on, the child is ready but
        // its parent, which has no parent of its own, is not.
        Detector.bootstrapped(false);
        assertFalse(Detector.isBootstrapReady(child));
        Detector.bootstrapped(true);
        assertTrue(Detector.isBootstrapReady(child));
        assertFalse(Detector.isBootstrapReady(parent));

        SpringApplication application = new SpringApplication(Application.class);
        // Runs without a web environment; WeakBeanHolder must return the running context's
        // environment, the same instance each time, and the context is closed in finally.
        application.setWebEnvironment(false);
        ConfigurableApplicationContext context = application.run();
        try {
            assertSame(context.getEnvironment(), WeakBeanHolder.get(StandardEnvironment.class));
            assertSame(WeakBeanHolder.get(StandardEnvironment.class), WeakBeanHolder.get(StandardEnvironment.class));
        } finally {
            context.close();
        }
    }
}
