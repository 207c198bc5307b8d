// Stand-in for the maker's library com.calnolio.http: the header fields of an HTTP message (names without case).
package com.calnolio.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

public class RHttpHeader {

	private final TreeMap<String, List<String>> fields = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public RHttpHeader() {
	}

	public RHttpHeader(Map<String, ? extends List<String>> fields) {
		fields.forEach((name, values) -> this.fields.put(name, new ArrayList<>(values)));
	}

	public Optional<String> firstValue(String name) {
		List<String> values = fields.get(name);
		return values == null || values.isEmpty() ? Optional.empty() : Optional.ofNullable(values.get(0));
	}

	public void appendValue(String name, String value) {
		fields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
	}

	public Map<String, List<String>> asMap() {
		return Collections.unmodifiableMap(fields);
	}

	@Override
	public String toString() {
		return fields.toString();
	}
}
