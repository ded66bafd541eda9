/*
 * Checks that compiling a Spring Boot application class through MetadataProcessor writes its name
 * to the metadata file. It also checks that CommonsSpringBootServletInitializer, loaded through a
 * child-first loader like a servlet container's, takes that class as its main source. compile
 * writes the sources and compiles them into a classes directory. start loads the initializer in
 * WebappLoader from that directory plus the initializer's own code location, then calls
 * createSpringApplicationBuilder and configure reflectively. The tests then check the builder's
 * sources, its main application class and the application.* system properties the test expects
 * from the exploded application's manifest.
 */
package com.midanor.commons.boot.initializer.servlet;

import com.midanor.commons.processor.MetadataProcessor;
import com.midanor.commons.processor.Parser;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ServletInitializerTest {

    /**
     * Creates missing parent directories first, so callers can write at nested paths under a fresh
     * temporary directory.
     */
    private static void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Loads its own classes (this part's and the exploded application's) before the parent's, as a
     * servlet container's web application loader does.
     */
    static class WebappLoader extends URLClassLoader {
        /**
         * The parent is the loader of the test itself, which supplies whatever the child's URLs
         * lack.
         */
        WebappLoader(URL... urls) {
            super(urls, WebappLoader.class.getClassLoader());
        }

        @Override
        protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // A class this loader has already defined is reused; defining the same name twice
            // would throw LinkageError.
            Class<?> loaded = findLoadedClass(name);
            // Names starting with java, which covers java.* and javax.*, skip the child lookup;
            // the platform refuses user-defined java.* classes.
            if (null == loaded && !name.startsWith("java")) try {
                loaded = findClass(name);
            } catch (ClassNotFoundException notHere) {
                // the parent's then
            }
            // Falls back to the usual parent-first lookup when this loader's URLs lack the class.
            return null != loaded ? loaded : super.loadClass(name, resolve);
        }
    }

    /**
     * Compiles demo.Outer$App (and any other sources) into classes, through the metadata processor.
     */
    private static URL compile(Path app, Path classes, String... others) throws Exception {
        // App is nested inside Outer so that the metadata has to carry the '$' binary name.
        write(app.resolve("src/demo/Outer.java"), "package demo;\npublic class Outer {\n"
                + "  @org.springframework.boot.autoconfigure.SpringBootApplication public static class App {}\n}");
        // The test's own class path lets javac resolve the Spring annotation and the processor;
        // -processor names the processor explicitly instead of relying on service discovery.
        List<String> arguments = new ArrayList<>(Arrays.asList("-d", classes.toString(), "-classpath",
                System.getProperty("java.class.path"), "-processor", MetadataProcessor.class.getName(),
                app.resolve("src/demo/Outer.java").toString()));
        arguments.addAll(Arrays.asList(others));
        Files.createDirectories(classes);
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // javac.run returns 0 only on success, so a processor ERROR also fails this assertion.
        assertEquals(0, javac.run(null, null, null, arguments.toArray(new String[0])));
        // These properties are process-wide; clearing them stops one test's values from satisfying
        // another test's assertions.
        for (String key : Arrays.asList("application.title", "application.version", "application.formatted-version")) {
            System.clearProperty(key);
        }
        return classes.toUri().toURL();
    }

    /**
     * Builds and configures the application as the container does, through the web application's loader.
     */
    private static SpringApplicationBuilder start(URL exploded) throws Exception {
        // The initializer's code location is included so its class is defined by WebappLoader,
        // beside the compiled application, instead of by the parent.
        ClassLoader loader = new WebappLoader(exploded,
                CommonsSpringBootServletInitializer.class.getProtectionDomain().getCodeSource().getLocation());
        // The context loader is swapped so lookups through it see the exploded application, and it
        // is restored in finally so later tests are not affected.
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        try {
            // Reflection is needed because this class comes from WebappLoader, so a cast to the
            // test's own CommonsSpringBootServletInitializer, defined by another loader, would
            // fail.
            Class<?> type = loader.loadClass(CommonsSpringBootServletInitializer.class.getName());
            Object initializer = type.newInstance();
            Method create = type.getDeclaredMethod("createSpringApplicationBuilder");
            create.setAccessible(true);
            SpringApplicationBuilder builder = (SpringApplicationBuilder) create.invoke(initializer);
            Method configure = type.getDeclaredMethod("configure", SpringApplicationBuilder.class);
            configure.setAccessible(true);
            configure.invoke(initializer, builder);
            return builder;
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    @Test
    public void metadataIsWrittenAtCompileTimeAndStartsTheExplodedApplication() throws Exception {
        Path app = Files.createTempDirectory("app");
        Path classes = app.resolve("WEB-INF/classes");
        // Extra returns one resource described as extra, which should become a source once it is
        // listed as a ResourceLoader service.
        write(app.resolve("src/demo/Extra.java"), "package demo;\nimport org.springframework.core.io.*;\n"
                + "public class Extra implements com.midanor.commons.spi.ResourceLoader {\n"
                + "  public java.util.Collection<Resource> getResources() {\n"
                + "    return java.util.Collections.<Resource>singletonList(new ByteArrayResource(new byte[0], \"extra\"));\n  }\n}");
        URL exploded = compile(app, classes, app.resolve("src/demo/Extra.java").toString());
        // The loader has a null parent, so only the exploded classes are searched and the metadata
        // found must come from this compile.
        assertEquals(Collections.singleton("demo.Outer$App"), Parser.parse(
                new PathMatchingResourcePatternResolver(new URLClassLoader(new URL[]{exploded}, null))));

        // The service file, bean XML and manifest are written after compiling and before start,
        // which is where the initializer is expected to read them.
        write(classes.resolve("META-INF/services/com.midanor.commons.spi.ResourceLoader"), "demo.Extra\n");
        write(classes.resolve("spring/beans.xml"), "<beans/>");
        // The manifest sits beside WEB-INF, as in an exploded war; its title and version are
        // expected back as application.title and application.version.
        write(app.resolve("META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nImplementation-Title: demo\n"
                + "Implementation-Version: 1.2\n");
        SpringApplicationBuilder builder = start(exploded);

        List<Object> sources = Arrays.asList(builder.application().getSources().toArray());
        // Expected order: the XML pattern, then the application class, then the resource from the
        // service.
        assertEquals(3, sources.size());
        assertEquals("classpath:spring/*.xml", sources.get(0));
        assertEquals("demo.Outer$App", ((Class<?>) sources.get(1)).getName());
        assertEquals("Byte array resource [extra]", ((Resource) sources.get(2)).getDescription());
        assertEquals(sources.get(1), builder.application().getMainApplicationClass());
        assertEquals("demo", System.getProperty("application.title"));
        assertEquals("1.2", System.getProperty("application.version"));
        assertEquals("v(1.2)", System.getProperty("application.formatted-version"));
        assertTrue(new File(classes.toFile(), Parser.APPLICATION_METADATA).isFile());
    }

    @Test
    public void classesOutsideWebInfStartWithoutAManifest() throws Exception {
        Path app = Files.createTempDirectory("app");
        // Here the classes lie directly under the temporary directory, with no WEB-INF parent and
        // no manifest, so no title property is expected.
        SpringApplicationBuilder builder = start(compile(app, app.resolve("classes")));
        assertEquals("demo.Outer$App", builder.application().getMainApplicationClass().getName());
        assertNull(System.getProperty("application.title"));
    }
}
