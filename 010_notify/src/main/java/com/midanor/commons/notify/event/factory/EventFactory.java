/*
 * Creates event producers and attaches listeners to them, keeping creation separate from
 * subscription.
 */
package com.midanor.commons.notify.event.factory;

import com.midanor.commons.notify.event.listener.EventListener;
import com.midanor.commons.notify.event.producer.EventProducer;

public interface EventFactory {

	EventProducer createProducer(String identifier);

	void createSubscriber(EventProducer producer, EventListener listener);
}
