/*
 * Wraps SLF4J logging with a level chosen at run time and writes audit lines (access, operation,
 * auth, event) to one shared logger named by LOGGER_BP. Each instance carries a module name that
 * most of the line kinds include. Each kind fills a fixed format whose {} placeholders take, in
 * order, an argument array the method builds, with unused slots passed as null.
 */
package com.midanor.commons.common.util;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Logs {
    public static final String LOGGER_BP = "com.midanor.logger.bp";

    public static enum LEVEL {
        TRACE, DEBUG, INFO, WARN, ERROR
    }

    /**
     * A null level throws NullPointerException at the switch.
     */
    public static void log(Logger logger, LEVEL level, String format, Object... objects) {
        switch (level) {
            case TRACE:
                logger.trace(format, objects);
                break;
            case DEBUG:
                logger.debug(format, objects);
                break;
            case INFO:
                logger.info(format, objects);
                break;
            case WARN:
                logger.warn(format, objects);
                break;

            case ERROR:
                logger.error(format, objects);
                break;
        }
    }

    public static void log(Logger logger, String format, Object... objects) {
        log(logger, LEVEL.INFO, format, objects);
    }

    /**
     * The formats have 6, 4, 7 and 7 placeholders, matching the sizes of the arrays built below.
     */
    public static final String fmtauth = "AUTH_LOG[]{}[]{}[]{}[]{}[]{}[]{}";
    public static final String fmtevt = "EVENT_LOG[]{}[]{}[]{}[]{}";
    public static final String fmtop = "OP_LOG[]{}[]{}[]{}[]{}[]{}[]{}[]{}";
    public static final String fmtaccess = "ACCESS_LOG[]{}[]{}[]{}[]{}[]{}[]{}[]{}";
    public static final Logger bplogger = LoggerFactory.getLogger(LOGGER_BP);
    public String module;

    public Logs(String module) {
        this.module = module;
    }

    public void access(LEVEL level, Long user, String description, Object... options) {
        // Slots: user, null, module, description, first option, second option, and the remaining
        // options as one list. Example: options a, b, c, e give a, b and [c, e].
        List<Object> opts = null != options ? Arrays.asList(options) : null;
        final int size = null != opts ? opts.size() : 0;
        Object[] objects = new Object[]{user, null, module, description, size > 0 ? opts.get(0) : null,
                size > 1 ? opts.get(1) : null, size > 2 ? opts.subList(2, size) : null};
        log(bplogger, level, fmtaccess, objects);
    }

    public void access(Long user, String description, Object... options) {
        access(LEVEL.INFO, user, description, options);
    }

    public void op(LEVEL level, Long user, String description, Object... options) {
        List<Object> opts = null != options ? Arrays.asList(options) : null;
        final int size = null != opts ? opts.size() : 0;
        // The third option goes to the last slot and the options after it to the one before.
        // Example: options a, b, c, x give a, b, [x], c.
        Object[] objects = new Object[]{user, module, description, size > 0 ? opts.get(0) : null, size > 1 ? opts.get(1) : null,
                size > 3 ? opts.subList(3, size) : null, size > 2 ? opts.get(2) : null};
        log(bplogger, level, fmtop, objects);
    }

    public void op(Long user, String description, Object... options) {
        op(LEVEL.INFO, user, description, options);
    }

    public void auth(LEVEL level, Long user, Object connector, Object result, Object... options) {
        // Slots two and five stay null, and the whole options array fills the last slot as one
        // argument.
        Object[] objects = new Object[]{user, null, connector, result, null, options};
        log(bplogger, level, fmtauth, objects);
    }

    public void auth(Long user, Object connector, Object result, Object... options) {
        auth(LEVEL.INFO, user, connector, result, options);
    }

    public void evt(LEVEL level, String type, String content, Object... options) {
        // The whole options array fills the fourth slot as one argument.
        Object[] objects = new Object[]{module, type, content, options};
        log(bplogger, level, fmtevt, objects);
    }

    public void evt(String type, String content, Object... options) {
        evt(LEVEL.INFO, type, content, options);
    }
}
