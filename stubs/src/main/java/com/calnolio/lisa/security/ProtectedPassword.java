// Stand-in for the maker's library com.calnolio.lisa.security: a password kept encoded in a connection's settings; it travels as a cipher result (its encoded text).
package com.calnolio.lisa.security;

public class ProtectedPassword extends EncodedPassword implements CipherResult {

	public ProtectedPassword(String value) {
		super(value);
	}

	@Override
	public String asString() {
		return getValue();
	}
}
