/*
 * Serves GET /greet by passing name to the injected Greeting consumer and returning its reply.
 */
package com.midanor.example;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Calls the consumed Greeting: GET /greet?name=x.
 */
@RestController
public class GreetingController {
    /**
     * Picks the consumer bean by name; the name joins the type, group EXAMPLE and version 1.0.0,
     * the form RpcTest looks up.
     */
    @Autowired
    @Qualifier("consumercom.midanor.example.Greeting_EXAMPLE_1.0.0_wrapper")
    private Greeting greeting;

    @GetMapping("/greet")
    public String greet(@RequestParam String name) {
        return greeting.greet(name);
    }
}
