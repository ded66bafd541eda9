/*
 * Ties each messaging client interface to a constant. Checks, lookups and registrations in a
 * Singletons store are then keyed by both a string key and that interface type, so one key can
 * hold, say, both a Producer and a Consumer.
 */
package com.midanor.commons.notify.message;

import com.midanor.commons.notify.message.consumer.Consumer;
import com.midanor.commons.notify.message.consumer.OrderConsumer;
import com.midanor.commons.notify.message.producer.OrderProducer;
import com.midanor.commons.notify.message.producer.Producer;
import com.midanor.commons.notify.message.producer.TransactionProducer;
import com.midanor.commons.utils.primitive.Singletons;

public enum SingletonTypes {

	Producer(Producer.class),
	Consumer(Consumer.class),
	OrderProducer(OrderProducer.class),
	OrderConsumer(OrderConsumer.class),
	TransactionProducer(TransactionProducer.class);


	private final Class type;

	SingletonTypes(Class type) {
		this.type = type;
	}

	public final boolean exist(Singletons singletons, String key) {
		return singletons.contains(key, type);
	}

	/**
	 * The stored object is cast to whatever T the caller expects, without comparing T to this
	 * constant's type.
	 */
	public final <T> T get(Singletons singletons, String key) {
		return (T) singletons.get(key, type);
	}

	public final void register(Singletons singletons, String key, Object target) {
		singletons.register(key, type, target);
	}

	public final Class getType() {
		return this.type;
	}

}
