/*
 * Holds the notify settings: a topics map, the selected vendor and a map of raw settings per
 * vendor. Lombok generates the accessors, and ignoreInvalidFields skips properties that fail to
 * bind.
 */
package com.midanor.commons.notify.configure;

import com.midanor.commons.notify.autoconfigure.AsyncVendors;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.boot.context.properties.ConfigurationProperties;

@NoArgsConstructor
@Data
@ConfigurationProperties(prefix = NotifyConfiguration.PREFIX, ignoreInvalidFields = true)
public class NotifyConfiguration implements Cloneable {

	public static final String PREFIX = "notify";

	private Map<String, String> topics = null;
	private AsyncVendors vendor;
	private Map<AsyncVendors, Map> vendors = new HashMap(0);

	/**
	 * Copies one level deep: topics and each vendor's settings map get new HashMaps, but the
	 * values inside are shared. Null or empty topics become an empty map.
	 */
	@Override
	public NotifyConfiguration clone() {
		NotifyConfiguration configuration = new NotifyConfiguration();
		configuration.setTopics(topics != null && topics.size() > 0 ? new HashMap(topics) : new HashMap<>(0));
		configuration.setVendor(vendor);
		Map newVendors = new HashMap(AsyncVendors.values().length);
		if (vendors != null) {
			for(AsyncVendors key : vendors.keySet()) {
				newVendors.put(key, new HashMap(vendors.get(key)));
			}
		}
		configuration.setVendors(newVendors);
		return configuration;
	}

	/**
	 * Looks up a key in the selected vendor's settings. Returns null when that vendor has no
	 * entry.
	 */
	public Object value(String key) {
		if (vendors.containsKey(vendor)) {
			return vendors.get(vendor).get(key);
		}
		return null;
	}


}
