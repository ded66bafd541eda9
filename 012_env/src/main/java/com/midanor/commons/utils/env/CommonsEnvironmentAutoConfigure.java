package com.midanor.commons.utils.env;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * A reserved instance.
 */
@Configuration
@Import(WeakBeanHolder.class)
public class CommonsEnvironmentAutoConfigure {

}
