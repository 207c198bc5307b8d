// Stand-in for the maker's library com.calnolio.lisa.help: the key of a help topic.
package com.calnolio.lisa.help;

import java.util.Objects;

public final class HelpID {

	private final String id;

	private HelpID(String id) {
		this.id = id;
	}

	public static HelpID create(String id) {
		return new HelpID(id);
	}

	public String getID() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof HelpID && Objects.equals(id, ((HelpID) o).id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

	@Override
	public String toString() {
		return id;
	}
}
