package com.midanor.commons.utils.env;

import org.springframework.context.annotation.Configuration;

/**
 * A reserved instance.
 */
@Configuration
public class CommonsEnvironmentAutoConfigure {

}
