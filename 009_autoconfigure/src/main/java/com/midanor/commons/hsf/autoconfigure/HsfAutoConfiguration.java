/*
 * Makes HsfAgent available to a Spring context by scanning this package.
 */
package com.midanor.commons.hsf.autoconfigure;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@ComponentScan
@Configuration
public class HsfAutoConfiguration {
}
