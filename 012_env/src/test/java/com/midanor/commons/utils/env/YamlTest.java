/*
 * Exercises YamlPropertyLoader and its helpers. The tests cover turning a YAML resource into a
 * flattened PropertySource, binding it onto a @ConfigurationProperties bean, and parsing it into
 * nested maps or flat Properties. They also cover reading YAML from http and file URLs, splitting
 * dotted keys, and merging remote property-source lists. Input comes from an in-memory resource, a
 * temp file or a JDK HttpServer on an ephemeral loopback port, so no outside service is needed.
 * The last test checks that CustomizeEnvironment puts a custom source alongside a base one and
 * lets it win.
 */
package com.midanor.commons.utils.env;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.config.YamlMapFactoryBean;
import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

import static com.midanor.commons.utils.env.EnvTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class YamlTest {
    /**
     * A nested map holding a string and a two-element list, so the flattened keys are server.name,
     * server.ports[0] and server.ports[1].
     */
    private static final String YAML = "server:\n  name: yaml\n  ports: [1, 2]\n";

    /**
     * Binding target for the server prefix; the tests read name and ports as fields directly,
     * which works because the class is nested in the test.
     */
    @ConfigurationProperties(prefix = "server")
    public static class Server {
        private String name;
        private List<Integer> ports;

        public void setName(String name) {
            this.name = name;
        }

        public List<Integer> getPorts() {
            return ports;
        }

        public void setPorts(List<Integer> ports) {
            this.ports = ports;
        }
    }

    private static Resource yaml() {
        // Each call builds a fresh resource, so tests can call it again after a previous read has
        // consumed it; the test expects the given extension to end its filename.
        return new BytesResource(YAML.getBytes(StandardCharsets.UTF_8), "yml");
    }

    @Test
    public void resourceBecomesSourceBeanAndMaps() {
        // Flattened list entries keep their YAML type, so server.ports[1] holds the Integer 2, not
        // the text "2".
        PropertySource<?> source = YamlPropertyLoader.load(yaml(), null);
        assertEquals("yaml", source.getProperty("server.name"));
        assertEquals(2, source.getProperty("server.ports[1]"));
        assertEquals("_resource_in_memory$$.yml", yaml().getFilename());

        // Binds through the instance method and then through the static overload that takes an
        // already-built source; both should fill name from the same YAML.
        Server server = new YamlPropertyLoader(null).load(yaml(), new Server());
        assertEquals("yaml", server.name);
        assertEquals(Arrays.asList(1, 2), server.ports);
        assertEquals("yaml", YamlPropertyLoader.load(source, null, new Server()).name);

        // Null is cast to pick an overload; even with a null factory, each overload is expected to
        // parse, giving the same nested tree for the map and loader factories and flat dotted keys
        // for the Properties one.
        Map<String, Object> tree = YamlPropertyLoader.load((YamlMapFactoryBean) null, yaml());
        assertEquals("yaml", ((Map) tree.get("server")).get("name"));
        assertEquals(tree, YamlPropertyLoader.load((YamlLoaderFactoryBean) null, yaml()));
        assertEquals("yaml", YamlPropertyLoader.load((YamlPropertiesFactoryBean) null, yaml()).get("server.name"));
    }

    /**
     * A classpath resource that does not exist must raise IllegalStateException, not yield an
     * empty source.
     */
    @Test(expected = IllegalStateException.class)
    public void missingResourceFails() {
        YamlPropertyLoader.load(new ClassPathResource("missing.yml"), null);
    }

    @Test
    public void urlsAreReadOverHttpAndFile() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the query as an extra first YAML line, so ?who=me sends "who: me" ahead of the
        // fixed YAML; with no query only the fixed YAML is sent.
        http.createContext("/app.yml", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            byte[] body = ((null == query ? "" : query.replace("=", ": ") + "\n") + YAML).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        try {
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/app.yml";
            // A plain http URL string is fetched and bound straight onto the Server bean.
            assertEquals("yaml", YamlPropertyLoader.load(url, new Server()).name);
            Map<String, Object> query = new HashMap<>();
            query.put("who", "me");
            // The query map reaches the server as who=me, so the parsed map gains a top-level who
            // key with value me.
            Map<String, Object> loaded = YamlPropertyLoader.load(new YamlMapFactoryBean(),
                    new HttpResource(url, java.util.Collections.singletonMap("Accept", "text/yaml"), query));
            assertEquals("me", loaded.get("who"));

            Server untouched = new Server();
            // /nothing matches no context and the JDK server answers 404; the test expects the
            // same bean back with name still null, not an exception.
            assertSame(untouched, YamlPropertyLoader.load(url.replace("app.yml", "nothing"), untouched));
            assertNull(untouched.name);
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            http.stop(0);
        }
        File file = File.createTempFile("app", ".yml");
        file.deleteOnExit();
        Files.write(file.toPath(), YAML.getBytes(StandardCharsets.UTF_8));
        // A file: URI goes through the four-argument overload with nulls for the other arguments.
        assertEquals("yaml", YamlPropertyLoader.load(file.toURI().toString(), null, new Server(), null).name);
        // The query value is form-encoded, so the space in "1 2" becomes '+'.
        assertEquals("http://h/p?a=1+2", HttpHelper.url("http://h/p", map("a", "1 2")));
    }

    @Test
    public void splitMergeAndCustomEnvironment() {
        Map<String, Object> merged = new HashMap<>();
        // Each dot segment becomes one nested map level: a.b.c with 1 gives {a={b={c=1}}}.
        YamlPropertyLoader.split("a.b.c", 1, merged);
        assertEquals(map("a", map("b", map("c", 1))), merged);
        Map<String, Object> remote = map("propertySources", Arrays.asList(
                map("source", map("app.x", 1, "other", 2)), map("source", map("app.x", 3))));
        // Only keys starting with the prefix survive, so other is dropped; later sources override
        // earlier ones, so app.x becomes 3. With false the keys stay flat; with true they are
        // nested.
        assertEquals(map("app.x", 3), YamlPropertyLoader.merge(remote, "app", false));
        assertEquals(map("app", map("x", 3)), YamlPropertyLoader.merge(remote, "app", true));
        assertNull(YamlPropertyLoader.merge(null, "app", true));
        // A plain app value followed by app.x is expected to end as the nested map {app={x=2}},
        // the nested entry replacing the plain one.
        Map<String, Object> plainThenNested = map("propertySources", Arrays.asList(
                map("source", map("app", 1)), map("source", map("app.x", 2))));
        assertEquals(map("app", map("x", 2)), YamlPropertyLoader.merge(plainThenNested, "app", true));

        MutablePropertySources sources = new MutablePropertySources();
        sources.addLast(new MapPropertySource("base", map("k", "base")));
        // Base plus custom gives two sources; the custom value for k shadows the base one.
        CustomizeEnvironment environment = new CustomizeEnvironment(sources, new MapPropertySource("custom", map("k", "custom")));
        assertEquals("custom", environment.getProperty("k"));
        assertEquals(2, environment.getPropertySources().size());
    }
}
