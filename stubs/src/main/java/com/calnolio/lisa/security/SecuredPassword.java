// Stand-in for the maker's library com.calnolio.lisa.security: a new user's password, encoded for transport.
package com.calnolio.lisa.security;

public class SecuredPassword extends EncodedPassword {

	public SecuredPassword(String value) {
		super(value);
	}
}
