/*
 * Wraps a Guava AsyncEventBus so that posted events reach registered listeners on a thread pool
 * rather than on the caller's thread.
 */
package com.midanor.commons.notify.eventbus.producer;

import com.midanor.commons.notify.event.listener.EventListener;
import com.midanor.commons.notify.event.producer.EventProducer;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;

import java.util.concurrent.Executors;

public class EventProducerImpl implements EventProducer {

	private final EventBus eventBus;

	public EventProducerImpl(String identifier) {
		// The pool size is processor count plus one, for example 9 threads on an 8-core machine.
		// Each producer instance owns its own pool.
		int cpus = Runtime.getRuntime().availableProcessors() + 1;
		this.eventBus = new AsyncEventBus(identifier, Executors.newFixedThreadPool(cpus));
	}


	@Override
	public void send(Object event) {
		eventBus.post(event);
	}

	@Override
	public void addSubscriber(EventListener eventTracker) {
		eventBus.register(eventTracker);
	}
}
