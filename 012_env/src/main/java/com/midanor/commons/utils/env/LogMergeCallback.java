/*
 * Logs each merge change and returns the update as the merged value.
 */
package com.midanor.commons.utils.env;

import org.slf4j.Logger;

public class LogMergeCallback<K, V> implements MergeCallback<K, V> {

    private Logger logger = null;

    public LogMergeCallback(Logger logger) {
        this.logger = logger;
    }

    @Override
    public V callback(K key, V old, V update) {
        if (null != logger) {
            // Tagged A when only update is set and D when only old is set. Every other case is
            // tagged M, including when both are null.
            if ((null == old) && (null != update)) {
                logger.info("[PROPERTIES][A] {} = {} -> {}", key, old, update);
            } else if ((null != old) && (null == update)) {
                logger.info("[PROPERTIES][D] {} = {} -> {}", key, old, update);
            } else {
                logger.info("[PROPERTIES][M] {} = {} -> {}", key, old, update);
            }
        }
        // With a null logger nothing is logged, but update is still returned.
        return update;
    }
}
