/*
 * Describes one vendor setting key and whether it is required, and reads that key's value from
 * Properties, a Map, or the current vendor's map in a NotifyConfiguration. The two-argument
 * constructor leaves value null, so an absent required key reads as null unless the three-argument
 * constructor supplied a default.
 */
package com.midanor.commons.notify.message.vendors;

import com.midanor.commons.notify.configure.NotifyConfiguration;
import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.Map;
import java.util.Properties;

@AllArgsConstructor
public class KeyFlag {
    @Getter
    private String key;
    @Getter
    private boolean necessary;
    @Getter
    private Object value;

    public KeyFlag(String key, boolean necessary) {
        this.key = key;
        this.necessary = necessary;
    }

    /**
     * A missing key falls back to value only when necessary is true; for example a required flag
     * with value 5 returns 5 from an empty Properties, while an optional one returns null.
     */
    public <T> T get(Properties properties) {
        if (properties == null || !properties.containsKey(key)) {
            return necessary ? (T) value : null;
        }
        return (T) properties.get(key);
    }

    public <T> T get(Map collection) {
        if (collection == null || !collection.containsKey(key)) {
            return necessary ? (T) value : null;
        }
        return (T) collection.get(key);
    }

    public <T> T get(NotifyConfiguration configuration) {
        if (configuration == null || null == configuration.getVendors() || !configuration.getVendors().containsKey(configuration.getVendor())) {
            return necessary ? (T) value : null;
        }
        return get(configuration.getVendors().get(configuration.getVendor()));
    }

    public boolean contains(NotifyConfiguration configuration) {
        if (configuration == null || null == configuration.getVendors() || !configuration.getVendors().containsKey(configuration.getVendor())) {
            return false;
        }
        return configuration.getVendors().get(configuration.getVendor()).containsKey(key);
    }
}
