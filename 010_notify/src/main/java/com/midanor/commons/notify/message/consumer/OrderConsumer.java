/*
 * Variant of Consumer whose listeners return ordered-consumption statuses. It has no unsubscribe
 * or start-position setter.
 */
package com.midanor.commons.notify.message.consumer;

import com.midanor.commons.notify.message.listener.MessageOrderListener;

public interface OrderConsumer {

   void start();

   void shutdown();

   void subscribe(String topic, String subExpression, MessageOrderListener listener);

   boolean isStarted();

   boolean isClosed();
}
