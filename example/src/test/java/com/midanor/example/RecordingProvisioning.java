package com.midanor.example;

import com.midanor.commons.boot.spi.Provisioning;

import org.springframework.core.env.ConfigurableEnvironment;

/**
 * A Provisioning that only the tests register: it records the environment it was given.
 */
public class RecordingProvisioning implements Provisioning {
    static ConfigurableEnvironment environment;

    @Override
    public void go(ConfigurableEnvironment environment) {
        RecordingProvisioning.environment = environment;
    }
}
