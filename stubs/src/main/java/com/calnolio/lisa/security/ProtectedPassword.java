// Stand-in for the maker's library com.calnolio.lisa.security: a password of a connection; it travels as a cipher result in the form a login takes (the password itself, salted by the server).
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
