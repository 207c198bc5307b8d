// Stand-in for the maker's library com.calnolio.app_base: hands the context objects of an app by their type, and named values.
package com.calnolio.app_base.context_provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContextProvider {

	private final Map<Class<?>, Object> objects = new ConcurrentHashMap<>();
	private final Map<String, Object> values = new ConcurrentHashMap<>();

	/** The context object of the type; fails when there is none. */
	public <T> T get(Class<T> type) {
		Object object = objects.get(type);
		if (object == null) {
			throw new ApiUnavailableException("no " + type.getName() + " in this context");
		}
		return type.cast(object);
	}

	public <T> void put(Class<T> type, T object) {
		objects.put(type, object);
	}

	public Object getValue(String key) {
		return values.get(key);
	}

	public void putValue(String key, Object value) {
		values.put(key, value);
	}
}
