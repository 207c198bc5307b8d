// Stand-in for the maker's library com.calnolio.base: a URI value (an app's id), kept as its text.
package com.calnolio.base.io;

public final class Uri {

	private final String value;

	private Uri(String value) {
		this.value = value;
	}

	public static Uri of(String value) {
		return new Uri(java.net.URI.create(value).toString());
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Uri && ((Uri) other).value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}
