/*
 * Implements EventFactory with EventProducerImpl. Each createProducer call builds a new,
 * independent bus, and subscribing delegates to the given producer. A listener therefore only
 * receives events from the producer it was added to.
 */
package com.midanor.commons.notify.eventbus.factory;

import com.midanor.commons.notify.event.factory.EventFactory;
import com.midanor.commons.notify.event.listener.EventListener;
import com.midanor.commons.notify.event.producer.EventProducer;
import com.midanor.commons.notify.eventbus.producer.EventProducerImpl;

public class EventBusFactoryImpl implements EventFactory {
	@Override
	public EventProducer createProducer(String identifier) {
		return new EventProducerImpl(identifier);
	}

	@Override
	public void createSubscriber(EventProducer producer, EventListener listener) {
		producer.addSubscriber(listener);
	}
}
