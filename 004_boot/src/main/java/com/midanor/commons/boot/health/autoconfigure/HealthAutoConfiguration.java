/*
 * Only when servlet and Spring MVC classes are on the classpath, exposes a GET /health endpoint
 * that returns a small JSON object naming the application.
 */
package com.midanor.commons.boot.health.autoconfigure;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.servlet.Servlet;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

/**
 * HealthAutoConfiguration
 */
@Configuration
@ConditionalOnClass({ Servlet.class, DispatcherServlet.class, WebMvcConfigurerAdapter.class })
public class HealthAutoConfiguration {

    @RestController
    public static class Health implements Serializable {

        /**
         * Static, so every Health instance shares the text last built in intialize; it stays null
         * until that method runs.
         */
        private static String info;

        @Value("${spring.application.name:<unknown>}")
        private String applicationName;

        @PostConstruct
        public void intialize() {
            // When spring.application.name is not set, the body becomes
            // {"application":"<unknown>"}.
            info = "{\"application\":\"" + applicationName + "\"}";
        }

        @RequestMapping(value = "/health", produces = "application/json;charset=UTF-8", method = {RequestMethod.GET})
        public String hello() {
            return info;
        }
    }
}
