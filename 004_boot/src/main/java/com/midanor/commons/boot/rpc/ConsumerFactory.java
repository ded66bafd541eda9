/*
 * Supplies one consumer's client object to the Spring container. The Agent consumes it on the
 * first getObject call, and later calls return that same object.
 */
package com.midanor.commons.boot.rpc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;

public class ConsumerFactory<T> extends RpcFactory<T> {
    private static final Logger log = LoggerFactory.getLogger(ConsumerFactory.class);

    private Consumer<T> consumer;
    private T object = null;

    public ConsumerFactory(BeanFactory factory, Consumer<T> consumer) {
        super(factory);
        this.consumer = consumer;
    }

    @Override
    public T getObject() {
        if (null == object) {
            try {
                // A failure leaves object null and is wrapped in IllegalStateException, so the
                // next call tries again.
                object = (T) getAgent().consume(consumer);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return object;
    }

    @Override
    public Class<?> getObjectType() {
        return consumer.getType();
    }
}
