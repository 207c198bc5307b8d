// Stand-in for the maker's library com.calnolio.lisa.security: a password kept encoded in a connection's settings.
package com.calnolio.lisa.security;

public class ProtectedPassword extends EncodedPassword {

	public ProtectedPassword(String value) {
		super(value);
	}
}
