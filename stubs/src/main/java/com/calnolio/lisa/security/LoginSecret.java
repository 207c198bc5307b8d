// Stand-in for the maker's library com.calnolio.lisa.security: a stored login or encryption secret (its hashed value as text).
package com.calnolio.lisa.security;

import java.util.Objects;

public class LoginSecret implements CipherResult {

	private final String value;
	private final boolean salted;

	protected LoginSecret(String value) {
		this(value, false);
	}

	private LoginSecret(String value, boolean salted) {
		this.value = value;
		this.salted = salted;
	}

	static LoginSecret salted(String value) {
		return new LoginSecret(value, true);
	}

	@Override
	public boolean isSalted() {
		return salted;
	}

	public static LoginSecret fromValue(String value) {
		return value == null ? null : new LoginSecret(value);
	}

	/** The secret as key bytes: the hex digest decoded, else the text's bytes. */
	public byte[] getKey() {
		return value.matches("([0-9a-fA-F]{2})+") ? Hashing.unhex(value) : Hashing.bytes(value);
	}

	public String getValue() {
		return value;
	}

	@Override
	public String asString() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && Objects.equals(value, ((LoginSecret) o).value);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(value);
	}
}
