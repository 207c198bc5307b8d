// Stand-in for the maker's library com.calnolio.app_base: the context of one running app: the object id of its installation and named values set by the host.
package com.calnolio.app_base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppContext {

	private final long youniversalAppOid;
	private final Map<String, Object> values = new ConcurrentHashMap<>();

	public AppContext(long youniversalAppOid) {
		this.youniversalAppOid = youniversalAppOid;
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public long getYouniversalAppOid() {
		return youniversalAppOid;
	}
}
