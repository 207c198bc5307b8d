// Stand-in for the maker's library com.calnolio.lisa.license: an activation code as it was stored with the licence (no code is made here).
package com.calnolio.lisa.license.legacy.activation;

public final class ActivationCode implements java.io.Serializable {

	private final String code;

	private ActivationCode(String code) {
		this.code = code;
	}

	/** Wraps a stored activation code; null if there is none. */
	public static ActivationCode createActivationCode(Object storedCode) {
		return storedCode == null || storedCode.toString().isEmpty() ? null : new ActivationCode(storedCode.toString());
	}

	public String getCodeAsString() {
		return code;
	}

	public String getCode() {
		return code;
	}

	@Override
	public String toString() {
		return code;
	}
}
