/*
 * Provides null-safe string helpers and log line formats for printing settings.
 */
package com.midanor.commons.utils.env;

import org.slf4j.Logger;

public class Printer {
    public static final String s0 = "";
    public static final String s1 = " ";
    public static final String s2 = "  ";
    public static final String s3 = "   ";

    public static final String n2e(String input) {
        // Null becomes the empty string.
        return null == input ? s0 : input;
    }

    public static final String cat(String input, String append) {
        return null == input ? append : input + append;
    }

    public static void title(Logger logger, Object properties) {
        Class clazz = properties.getClass();
        logger.info("[CONFIG] Settings for : {} ===> ", clazz.getName());
    }

    public static void print(Logger logger, String prefix, String suffix, String key, Object value) {
        // Parts are joined with no spaces: prefix "  ", key "a", value 1 and a null suffix log "
        // a=1".
        logger.info("{}{}={}{}", n2e(prefix), key, value, n2e(suffix));
    }

    public static void print(Logger logger, String prefix, String suffix, Object key) {
        // Logs the key followed by => with no value.
        logger.info("{}{}=>{}", n2e(prefix), key, n2e(suffix));
    }
}
