/*
 * Marker type for objects registered with producers as event subscribers.
 */
package com.midanor.commons.notify.event.listener;

public interface EventListener {

}
