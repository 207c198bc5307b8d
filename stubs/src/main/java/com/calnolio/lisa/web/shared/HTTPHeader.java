// Stand-in for the maker's library com.calnolio.lisa.web: the header fields of an HTTP message (names case-insensitive, several values each).
package com.calnolio.lisa.web.shared;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class HTTPHeader implements java.io.Serializable {

	private final Map<String, List<String>> fields = new LinkedHashMap<>();

	private String find(String name) {
		for (String k : fields.keySet()) {
			if (k.equalsIgnoreCase(name)) {
				return k;
			}
		}
		return null;
	}

	public void set(String name, String value) {
		String k = find(name);
		if (k != null) {
			fields.remove(k);
		}
		if (value != null) {
			List<String> l = new ArrayList<>();
			l.add(value);
			fields.put(name, l);
		}
	}

	public void add(String name, String value) {
		String k = find(name);
		fields.computeIfAbsent(k == null ? name : k, x -> new ArrayList<>()).add(value);
	}

	public Optional<String> firstValue(String name) {
		String k = find(name);
		return k == null || fields.get(k).isEmpty() ? Optional.empty() : Optional.of(fields.get(k).get(0));
	}

	public String get(String name) {
		return firstValue(name).orElse(null);
	}

	public Map<String, List<String>> getAll() {
		return Collections.unmodifiableMap(fields);
	}
}
