/*
 * Publishes events to the subscribers previously added to this producer.
 */
package com.midanor.commons.notify.event.producer;

import com.midanor.commons.notify.event.listener.EventListener;

public interface EventProducer {
	void send(Object event);
	void addSubscriber(EventListener eventTracker);
}
