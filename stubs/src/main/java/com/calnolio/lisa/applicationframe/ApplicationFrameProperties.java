// Stand-in for the maker's library com.calnolio.lisa.applicationframe: settings of an application frame, kept as named values.
package com.calnolio.lisa.applicationframe;

import java.util.HashMap;
import java.util.Map;

public class ApplicationFrameProperties {

	private final Map<String, Object> values = new HashMap<>();

	public Object get(String key) {
		return values.get(key);
	}

	public void set(String key, Object value) {
		values.put(key, value);
	}
}
