/*
 * Runs first when the environment is prepared and puts a settings property source at the front of
 * it. It works out the application name, falling back to spring.application.name from the
 * classpath bootstrap.yml and application.yml when only the default name resolves. If
 * commons.boot.profiles.uri is set, it loads that YAML, adds the active profiles listed under the
 * name and merges its settings section into the source. The first Provisioning found through
 * ServiceLoader then receives the environment. A later event reuses the saved settings source
 * instead of loading again.
 */
package com.midanor.commons.boot.listeners;

import com.midanor.commons.boot.spi.Provisioning;
import com.midanor.commons.utils.env.ExternalResource;
import com.midanor.commons.utils.env.GenericSetting;
import com.midanor.commons.utils.env.YamlPropertyLoader;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.YamlMapFactoryBean;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

/**
 * 目前主要用于
 *
 * @see org.springframework.cloud.bootstrap.BootstrapApplicationListener 自定义增强，以及做不同环境包装
 */
public class CommonsBootStarterListener implements ApplicationListener<ApplicationEnvironmentPreparedEvent>, Ordered {

    private static final Logger log = LoggerFactory.getLogger(CommonsBootStarterListener.class);

    /**
     * Resolves to the first one set of spring.application.name, vcap.application.name and
     * spring.config.name, and otherwise to the literal application.
     */
    private static final String KEY_PATTERN_NAME =
            "${spring.application.name:${vcap.application.name:${spring.config.name:application}}}";
    private static final String KEY_PATTERN_URI = "${commons.boot.profiles.uri:}";
    private static final String KEY_SETTINGS = "settings";
    private static final String KEY_SETTINGS_SOURCE = "commonsBootStarterSettings";

    @Override
    public void onApplicationEvent(ApplicationEnvironmentPreparedEvent event) {
        ConfigurableEnvironment environment = event.getEnvironment();

        // environment配置重用
        if (environment.getPropertySources().contains(KEY_SETTINGS_SOURCE)) {
            // Removing and re-adding moves the source saved by an earlier event to highest
            // precedence. Nothing is reloaded and Provisioning does not run again.
            PropertySource<?> settings = environment.getPropertySources().remove(KEY_SETTINGS_SOURCE);
            environment.getPropertySources().addFirst(settings);
            return;
        }

        Map<String, Object> settingsMap = new HashMap<>(32);
        String name = environment.resolvePlaceholders(KEY_PATTERN_NAME);
        // Only the default name triggers reading the classpath files; a name already set in the
        // environment is used as it is.
        if (name.contentEquals("application")) {
            Map<String, Object> bootstrap = new HashMap<>(32);
            GenericSetting genericSetting = new GenericSetting();
            AtomicInteger failureCount = new AtomicInteger(0);
            List<String> locations = ImmutableList.of("bootstrap.yml", "application.yml");
            // Each file is loaded on its own, and a missing or unreadable file only raises the
            // failure count. A key in application.yml overwrites the same key from bootstrap.yml.
            for (String location : locations) try {
                Map<String, Object> properties = YamlPropertyLoader.load(
                        new YamlMapFactoryBean(), new Resource[]{new ClassPathResource(location)});
                bootstrap.putAll(genericSetting.merge(null, properties, null, true));
            } catch (Throwable e) {
                failureCount.addAndGet(1);
            }
            // 适用无配置启动springCloud
            if (failureCount.get() == locations.size()) {
                // With neither file present, the listener returns before adding the settings
                // source or running Provisioning.
                log.warn("Configuration files [{}] not exist.", locations);
                return;
            }

            Object value = bootstrap.get("spring.application.name");
            // Only a non-empty string replaces the default name.
            if (null != value && value instanceof String && ((String) value).length() > 0) name = (String) value;
        }

        // 外部配置加载
        String uri = environment.resolvePlaceholders(KEY_PATTERN_URI);
        // An empty or unset uri skips external loading, and the settings source is then added
        // empty.
        if (null != uri && uri.length() > 0) {
            ExternalResource resource = null;
            try {
                resource = new ExternalResource(uri);
            } catch (Throwable throwable) {
                log.warn("Failed to parse resource from {} for {}", uri, throwable);
            } finally {
                // The return in finally ends the listener when the uri could not be parsed, so no
                // settings source is added.
                if (null == resource) return;
            }
            Map<String, Object> profiles = null;
            try {
                profiles = YamlPropertyLoader.load(new YamlMapFactoryBean(), new Resource[]{resource});
            } catch (Throwable throwable) {
                log.error("Unable to load configuration of {} for {}", uri, throwable);
                // A load failure leaves no profiles to activate and no settings to merge.
                profiles = Collections.emptyMap();
            }
            // The entry under the application name is a comma-separated list; for example "dev,db"
            // activates dev and then db.
            if (profiles.containsKey(name))
                for (String profile : ((String) profiles.get(name)).split(",")) {
                    environment.addActiveProfile(profile);
                }
            // Only a map under settings is merged; any other value is ignored.
            if (profiles.containsKey(KEY_SETTINGS)) {
                Object value = profiles.get(KEY_SETTINGS);
                if (value instanceof Map) {
                    Map<String, Object> settings = (Map<String, Object>) value;
                    new GenericSetting().merge(null, settings, settingsMap, true);
                }
            }
        }
        environment.getPropertySources().addFirst(
                new MapPropertySource(KEY_SETTINGS_SOURCE, settingsMap)
        );
        ServiceLoader<Provisioning> provisionings = ServiceLoader.load(Provisioning.class);
        // Only the first Provisioning on the classpath runs.
        if (provisionings.iterator().hasNext()) { // exist
            Provisioning provisioning = provisionings.iterator().next();
            provisioning.go(environment);
        }
    }

    @Override
    public int getOrder() {
        return Ordered.HIGHEST_PRECEDENCE;
    }
}
