/*
 * Collects the RPC consumers and providers bound under "rpc", with spring/rpc.yml on the classpath
 * as an extra source. blend merges another instance into this one, passing each consumer and then
 * each provider through a private step. That step keeps only the first entry for each identifier,
 * using a static map that every instance shares. reset empties this instance's lists but leaves
 * that map, so identifiers seen earlier are still skipped by later blends.
 */
package com.midanor.commons.boot.properties;

import com.midanor.commons.boot.rpc.Consumer;
import com.midanor.commons.boot.rpc.Provider;
import com.midanor.commons.boot.rpc.Rpc;
import com.midanor.commons.utils.env.Properties;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = RpcProperties.PREFIX, locations = {"classpath*:spring/rpc.yml"})
@EqualsAndHashCode(callSuper = true)
@ToString
public class RpcProperties extends Properties<RpcProperties, RpcProperties> {
    private static final Logger log = LoggerFactory.getLogger(RpcProperties.class);

    public static final String PREFIX = "rpc";
    public static final String RESOURCE = "spring/rpc.yml";

    // Static registry from identifier to the first Rpc accepted under it, shared across all
    // instances.
    private static final ConcurrentHashMap<String, Rpc> RPCS = new ConcurrentHashMap<>(16);

    @Getter
    private List<Consumer> consumers = new ArrayList<>(0);
    @Getter
    private List<Provider> providers = new ArrayList<>(0);

    // index is the position within the blender's own consumer or provider list and is used only in
    // log messages.
    private void blend(Rpc rpc, int index) {
        try {
            if (rpc instanceof Consumer) {
                Consumer consumer = (Consumer) rpc;
                String id = consumer.identifier();
                // A duplicate identifier is dropped silently: the first one registered wins,
                // whichever instance added it.
                if (!RPCS.containsKey(id)) {
                    RPCS.put(id, consumer);
                    consumers.add(consumer);
                }
            } else if (rpc instanceof Provider) {
                Provider provider = (Provider) rpc;
                String id = provider.identifier();
                if (!RPCS.containsKey(id)) {
                    RPCS.put(id, provider);
                    providers.add(provider);
                }
            } else {
                log.warn("Ignore invalid RPC of type {} at index {}", rpc.getClass(), index);
            }
        } catch (Throwable throwable) {
            // Logs the entry and its position, then rethrows, so one bad entry stops the rest of
            // the blend.
            log.warn("Failed to parse {} at index {} for {}", rpc, index, throwable.getLocalizedMessage());
            throw throwable;
        }
    }

    @Override
    public RpcProperties blend(RpcProperties blender) {
        if (null != blender) {
            if (null != blender.getConsumers()) {
                for (int i = 0; i < blender.getConsumers().size(); i++) {
                    blend(blender.getConsumers().get(i), i);
                }
            }
            if (null != blender.getProviders()) {
                for (int i = 0; i < blender.getProviders().size(); i++) {
                    blend(blender.getProviders().get(i), i);
                }
            }
        }
        return this;
    }

    public void reset() {
        consumers.clear();
        providers.clear();
    }

    @Override
    public String getPrefix() {
        return RpcProperties.PREFIX;
    }

    // Replaces the list outright; blend appends to whichever list is current.
    public void setConsumers(List<Consumer> consumers) {
        this.consumers = consumers;
    }

    public void setProviders(List<Provider> providers) {
        this.providers = providers;
    }
}
