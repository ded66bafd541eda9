/*
 * Greeting implementation registered as bean greetingService, the ref the rpc provider settings
 * name; it prefixes the name with "Hello, ".
 */
package com.midanor.example;

import org.springframework.stereotype.Service;

/**
 * The provider's ref in spring/rpc.yml.
 */
@Service("greetingService")
public class GreetingService implements Greeting {
    @Override
    public String greet(String name) {
        return "Hello, " + name;
    }
}
