/*
 * Describes an RPC endpoint, either consumer or provider, with its group, version and settings
 * map. Defaults come from RpcDefaultProperties when each object is built. The settings map starts
 * as a copy of the default consumer or provider map, depending on the subclass. identifier builds
 * the key that RpcProperties uses to drop duplicates.
 */
package com.midanor.commons.boot.rpc;

import com.midanor.commons.boot.properties.RpcDefaultProperties;
import com.midanor.commons.collection.joiner.Joiners;
import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
public abstract class Rpc<T> implements Serializable {
    public enum Type {
        CONSUMER("consumer"),
        PROVIDER("provider"),
        INVALID("invalid");

        @Getter
        private String name;

        Type(String name) {
            this.name = name;
        }
    }

    @Getter
    private String group = RpcDefaultProperties.getGroup();
    @Getter
    private String version = RpcDefaultProperties.getVersion();

    @Getter
    @Setter(AccessLevel.NONE)
    private Map<String, Object> settings = new HashMap<>(this instanceof Consumer ?
            RpcDefaultProperties.getDefaultConsumers() : RpcDefaultProperties.getDefaultProviders());

    public Rpc() {
        // Do nothing
    }

    public Rpc(String group, String version) {
        if (!Strings.isNullOrEmpty(group)) {
            this.group = group;
        }
        if (!Strings.isNullOrEmpty(version)) {
            this.version = version;
        }
    }

    /**
     * Null or empty values are ignored, keeping the current group.
     */
    public void setGroup(String group) {
        if (!Strings.isNullOrEmpty(group)) {
            this.group = group;
        }
    }

    public void setVersion(String version) {
        if (!Strings.isNullOrEmpty(version)) {
            this.version = version;
        }
    }

    public Type type() {
        return this instanceof Provider ? Type.PROVIDER : this instanceof Consumer ? Type.CONSUMER : Type.INVALID;
    }

    /**
     * Joins the type name and prefix with no separator, then adds group and version. For example,
     * a consumer with prefix "Svc" and the default group and version gives
     * "consumerSvc_HSF_1.0.0". Any objects follow after another underscore, joined by
     * Joiners.UNDER.
     */
    String identifier(String prefix, Object... objects) {
        StringBuilder sb = new StringBuilder(type().getName())
                .append(prefix).append("_")
                .append(getGroup()).append("_")
                .append(getVersion());
        if (null != objects && objects.length > 0) {
            sb.append("_").append(Joiners.UNDER.join(objects));
        }
        return sb.toString();
    }

    public Rpc<T> setSettings(Map<String, Object> settings) {
        this.settings = settings;
        return this;
    }

}
