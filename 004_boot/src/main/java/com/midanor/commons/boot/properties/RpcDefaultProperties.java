/*
 * Holds the process-wide RPC defaults bound under "rpc.default": the group, the version, and the
 * default consumer and provider setting maps. All four fields are static, so the instance setters
 * used during binding overwrite values that every instance shares. The static getters expose these
 * values to Rpc, which reads them each time an Rpc is constructed.
 */
package com.midanor.commons.boot.properties;

import com.midanor.commons.utils.env.Properties;

import java.util.HashMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Getter
@Setter
@ConfigurationProperties(prefix = RpcDefaultProperties.PREFIX)
@EqualsAndHashCode(callSuper = false)
@ToString
public class RpcDefaultProperties extends Properties {
    /**
     * Used as the group when no other group is given; a later change does not reach Rpc objects
     * that were already built.
     */
    private static String group = "HSF";
    private static String version = "1.0.0";
    private static Map<String, Object> consumers = new HashMap<>();
    private static Map<String, Object> providers = new HashMap<>();

    public static final String PREFIX = "rpc.default";

    /**
     * Returns this unchanged; there is nothing to merge because all the state is static.
     */
    @Override
    public Object blend(Object blender) {
        return this;
    }

    /**
     * Nothing to clear; the static defaults keep their current values.
     */
    public void reset() {
        // Do nothing
    }

    @Override
    public String getPrefix() {
        return RpcDefaultProperties.PREFIX;
    }

    public void setGroup(String group) {
        RpcDefaultProperties.group = group;
    }
    public static String getGroup() {
        return group;
    }

    public void setVersion(String version) {
        RpcDefaultProperties.version = version;
    }
    public static String getVersion() {
        return version;
    }

    public void setConsumers(Map<String, Object> consumers) {
        RpcDefaultProperties.consumers = consumers;
    }
    public Map<String, Object> getConsumers() {
        return consumers;
    }
    public static Map<String, Object> getDefaultConsumers() {
        return consumers;
    }

    public void setProviders(Map<String, Object> providers) {
        RpcDefaultProperties.providers = providers;
    }
    public Map<String, Object> getProviders() {
        return providers;
    }
    public static Map<String, Object> getDefaultProviders() {
        return providers;
    }
}
