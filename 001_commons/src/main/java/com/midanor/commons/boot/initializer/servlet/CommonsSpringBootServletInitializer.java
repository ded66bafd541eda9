package com.midanor.commons.boot.initializer.servlet;

import com.midanor.commons.processor.Parser;
import com.midanor.commons.spi.ResourceLoader;
import com.google.common.base.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.jar.Manifest;

import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.web.SpringBootServletInitializer;
import org.springframework.context.annotation.ImportResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public class CommonsSpringBootServletInitializer extends SpringBootServletInitializer {

    /**
     * This resolver uses this class's loader, and both exists and Parser.parse search through it.
     */
    private final PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver(getClass().getClassLoader());

    private boolean imported = false;
    /**
     * This stays null when no listed class loads, and configure passes it on unchanged.
     */
    private Class<?> mainApplicationClass = null;

    private static final String PROP_APPLICATION_TITLE = "application.title";
    private static final String PROP_APPLICATION_VERSION = "application.version";
    private static final String PROP_APPLICATION_FORMATTED_VERSION = "application.formatted-version";

    private static final String MANI_IMPLEMENTATION_TITLE = "Implementation-Title";
    private static final String MANI_IMPLEMENTATION_VERSION = "Implementation-Version";

    /**
     * Any failure during lookup is treated as no match, so a missing spring directory just skips
     * that pattern.
     */
    private boolean exists(String pattern) {
        try {
            return resolver.getResources(pattern).length > 0;
        } catch (Throwable e) {
            return false;
        }
    }

    private List<Object> getSources() {
        // The set comes from a HashSet, so "first" means first in the set's iteration order, not
        // first in the file.
        Set<String> applications = Parser.parse(resolver);

        List<Object> classes = new ArrayList(1);
        for (String application : applications) {
            try {
                // A class that is not found is printed and skipped, and the remaining classes are
                // still processed.
                Class<?> applicationClass = Class.forName(application);
                if (null == mainApplicationClass) {
                    mainApplicationClass = applicationClass;
                }
                // The annotation check stops after the first class that imports resources.
                if (!imported) {
                    ImportResource importResource = applicationClass.getAnnotation(ImportResource.class);
                    if (null != importResource
                            && (importResource.value().length > 0
                            || importResource.locations().length > 0)) {
                        imported = true;
                    }
                }
                // Take the application title and version from the web archive's manifest
                if(!System.getProperties().containsKey(PROP_APPLICATION_TITLE) || !System.getProperties().containsKey(PROP_APPLICATION_VERSION)) {
                    // Only a class loaded from an exploded archive whose path contains /WEB-INF/
                    // has a manifest here, e.g. ".../app/WEB-INF/classes/com/x/" gives
                    // ".../app/META-INF/MANIFEST.MF"; from anywhere else nothing is read.
                    URL location = applicationClass.getResource("");
                    String path = null == location ? "" : location.getPath();
                    int webInf = path.lastIndexOf("/WEB-INF/");
                    String manifestPath = webInf < 0 ? "" : path.substring(0, webInf) + "/META-INF/MANIFEST.MF";
                    if(new File(manifestPath).exists()) {
                        try {
                            FileInputStream fis = new FileInputStream(manifestPath);
                            Manifest manifest = new Manifest(fis);
                            String title = manifest.getMainAttributes().getValue(MANI_IMPLEMENTATION_TITLE);
                            String version = manifest.getMainAttributes().getValue(MANI_IMPLEMENTATION_VERSION);
                            // A property that is already set, for example by -D, is kept, and an
                            // empty manifest value is never written. Once both properties are set,
                            // later classes skip the manifest.
                            if(!System.getProperties().containsKey(PROP_APPLICATION_TITLE) && !Strings.isNullOrEmpty(title)){
                                System.getProperties().setProperty(PROP_APPLICATION_TITLE, title);
                            }
                            if(!System.getProperties().containsKey(PROP_APPLICATION_VERSION) && !Strings.isNullOrEmpty(version)) {
                                System.getProperties().setProperty(PROP_APPLICATION_VERSION, version);
                                // A manifest version of 1.2 gives "v(1.2)". This property is only
                                // ever set together with the version.
                                System.getProperties().setProperty(PROP_APPLICATION_FORMATTED_VERSION, String.format("v(%s)", version));
                            }
                            fis.close();
                        } catch (IOException e) { }
                    }
                }
                classes.add(applicationClass);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return classes;
    }

    @Override
    protected SpringApplicationBuilder createSpringApplicationBuilder() {
        List<Object> sources = getSources();
        // The defaults are used only when no application class imports its own configuration.
        if (!imported) {
            String[] patterns = new String[]{ "classpath:spring/*.xml", "classpath:spring/*.groovy" };
            for (String pattern : patterns) {
                if (exists(pattern)) {
                    // Each match is inserted at index 0, so when both exist the order becomes
                    // groovy, then xml, then the classes.
                    sources.add(0, pattern);
                }
            }
        }

        // Providers are found through META-INF/services entries. Each provider's resources go
        // after the classes, and null or empty collections are skipped.
        ServiceLoader<ResourceLoader> resourceLoader = ServiceLoader.load(ResourceLoader.class);
        Iterator<ResourceLoader> iterator = resourceLoader.iterator();
        while (iterator.hasNext()) {
            ResourceLoader loader = iterator.next();
            Collection<Resource> resources = loader.getResources();
            if (null != resources && resources.size() > 0) {
                sources.addAll(resources);
            }
        }

        SpringApplicationBuilder builder = new SpringApplicationBuilder(sources.toArray(new Object[sources.size()]));
        // This forces a web application context even if no web classes would otherwise be
        // detected.
        builder.application().setWebEnvironment(true);
        return builder;
    }

    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {
        builder = super.configure(builder);
        // This uses the class that getSources chose, which may be null.
        builder.application().setMainApplicationClass(mainApplicationClass);
        return builder;
    }
}
