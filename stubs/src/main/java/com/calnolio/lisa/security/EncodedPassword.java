// Stand-in for the maker's library com.calnolio.lisa.security: a password in its encoded (hashed) form.
package com.calnolio.lisa.security;

public class EncodedPassword extends PasswordCredential implements java.io.Serializable {

	private final String value;

	public EncodedPassword(String value) {
		super(value == null ? new char[0] : value.toCharArray());
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EncodedPassword && java.util.Objects.equals(value, ((EncodedPassword) o).value);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(value);
	}
}
