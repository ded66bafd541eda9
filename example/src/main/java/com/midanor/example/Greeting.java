package com.midanor.example;

/**
 * The service that spring/rpc.yml publishes and consumes.
 */
public interface Greeting {
    String greet(String name);
}
