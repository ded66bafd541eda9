/*
 * Supplies a default Agent whose provide and consume do nothing and return null; a subclass can
 * override getAgent to return a working one.
 */
package com.midanor.commons.boot.initializer;

import com.midanor.commons.boot.Agent;
import com.midanor.commons.boot.rpc.Consumer;
import com.midanor.commons.boot.rpc.Provider;

public abstract class AgentInitializer {

    public Agent getAgent() {
        return new Agent() {
            @Override
            public <T> Object provide(Provider<T> provider) throws Exception {
                return null;
            }

            @Override
            public <T> Object consume(Consumer<T> consumer) throws Exception {
                return null;
            }
        };
    }
}
