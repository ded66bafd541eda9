package com.midanor.commons.boot.rpc;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A service to publish: its interface and ref, the name of the bean that implements it.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class Provider<T> extends Rpc<T> {
    private Class<T> type;
    private Object ref;

    /**
     * Rpc.identifier with the interface's name as prefix.
     */
    public String identifier(Object... objects) {
        return super.identifier(type.getName(), objects);
    }
}
