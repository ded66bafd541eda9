/*
 * Gathers application class names from every copy of the metadata JSON file on the classpath into
 * one set.
 */
package com.midanor.commons.processor;

import com.midanor.commons.utils.json.Json;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.stereotype.Component;

@Component
public class Parser {

    public static final String APPLICATION_METADATA = "META-INF/spring-boot-application-metadata.json";

    public static final String APPLICATION = "org.springframework.boot.autoconfigure.SpringBootApplication";

    public static Set<String> parse(ResourcePatternResolver resolver) {
        Set<String> applications = new HashSet<String>(1);
        try {
            // The classpath*: prefix returns matches from every jar and directory, not just the
            // first one.
            Resource[] resources = resolver.getResources("classpath*:" + APPLICATION_METADATA);
            for (Resource resource : resources) {
                // Each file holds a JSON list, and the same name appearing in several jars is kept
                // only once.
                applications.addAll((Collection) Json.from(resource.getInputStream(), List.class));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return applications;
    }
}
