// Stand-in for the maker's library com.calnolio.base: a name as a value of the actor runtime (e.g. the user name an avatar carries).
package com.calnolio.base.string;

public final class Name implements java.io.Serializable {

	/** The type info under which a name is carried as a property of an avatar. */
	public static final BeamInfo BEAM_INFO = new BeamInfo();

	private final String value;

	private Name(String value) {
		this.value = value;
	}

	/** The name of the text (empty for null). */
	public static Name of(String value) {
		return new Name(value == null ? "" : value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Name && value.equals(((Name) o).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}

	/** The type info of names. */
	public static final class BeamInfo implements java.io.Serializable {
	}
}
