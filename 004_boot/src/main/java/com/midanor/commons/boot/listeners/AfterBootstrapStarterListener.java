/*
 * Marks the Detector as bootstrapped once the environment is prepared. It skips this when Spring
 * Cloud bootstrap is turned off or the environment already holds the bootstrap property source.
 */
package com.midanor.commons.boot.listeners;

import com.midanor.commons.utils.env.Detector;

import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * 本{@link org.springframework.context.ApplicationListener}
 * 不受{@link org.springframework.cloud.bootstrap.BootstrapApplicationListener}的激活和解除激活
 *
 * @see org.springframework.cloud.bootstrap.BootstrapApplicationListener
 */
public class AfterBootstrapStarterListener implements ApplicationListener<ApplicationEnvironmentPreparedEvent>, Ordered {

    @Override
    public void onApplicationEvent(ApplicationEnvironmentPreparedEvent event) {
        ConfigurableEnvironment environment = event.getEnvironment();
        // A missing property counts as enabled, so only an explicit false skips the mark.
        if (!environment.getProperty("spring.cloud.bootstrap.enabled", Boolean.class, true)) return;
        if (environment.getPropertySources().contains("bootstrap")) return;
        Detector.bootstrapped(true);
    }

    @Override
    public int getOrder() {
        // Runs just after listeners ordered at HIGHEST_PRECEDENCE, such as
        // CommonsBootStarterListener.
        return Ordered.HIGHEST_PRECEDENCE + 6;
    }
}
