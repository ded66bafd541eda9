package com.midanor.commons.boot.rpc;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A service to consume: its interface, and optional timeout and retries (null when unset).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class Consumer<T> extends Rpc<T> {
    private Class<T> type;
    private Integer timeout;
    private Integer retries;

    /**
     * Rpc.identifier with the interface's name as prefix.
     */
    public String identifier(Object... objects) {
        return super.identifier(type.getName(), objects);
    }
}
