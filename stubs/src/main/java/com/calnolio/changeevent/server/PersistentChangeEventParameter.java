// Stand-in for the maker's library com.calnolio.changeevent: a change event parameter as it is stored: its key and its value as text (also read from and written to JSON).
package com.calnolio.changeevent.server;

import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public final class PersistentChangeEventParameter {

	private final int key;
	private final String value;

	@JsonCreator
	public PersistentChangeEventParameter(@JsonProperty("key") int key, @JsonProperty("value") String value) {
		this.key = key;
		this.value = value;
	}

	@JsonProperty("key")
	public int getKey() {
		return key;
	}

	@JsonProperty("value")
	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof PersistentChangeEventParameter && ((PersistentChangeEventParameter) obj).key == key
				&& Objects.equals(((PersistentChangeEventParameter) obj).value, value);
	}

	@Override
	public int hashCode() {
		return key * 31 + Objects.hashCode(value);
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
