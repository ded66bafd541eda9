/*
 * Lists the back ends selectable through notify.vendor; constant names match the property values
 * the auto-configuration tests.
 */
package com.midanor.commons.notify.autoconfigure;

public enum AsyncVendors {

	rocketmq,
	ons
}
