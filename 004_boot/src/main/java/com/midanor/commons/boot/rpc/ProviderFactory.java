/*
 * Publishes one provider through the Agent on the first getObject call and returns the cached
 * result on later calls. Any failure is wrapped in IllegalStateException.
 */
package com.midanor.commons.boot.rpc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;

public class ProviderFactory<T> extends RpcFactory<Object> {
    private static final Logger log = LoggerFactory.getLogger(ProviderFactory.class);

    private Provider provider;
    private Object object = null;

    public ProviderFactory(BeanFactory factory, Provider<T> provider) {
        super(factory);
        this.provider = provider;
    }

    @Override
    public Object getObject() throws Exception {
        if (null == object) {
            try {
                // A failed provide leaves object null, so the next call retries.
                object = getAgent().provide(provider);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return object;
    }

    @Override
    public Class<?> getObjectType() {
        // The reported type is Object, whatever the provider's type parameter.
        return Object.class;
    }
}
