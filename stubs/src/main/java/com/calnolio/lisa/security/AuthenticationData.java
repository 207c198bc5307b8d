// Stand-in for the maker's library com.calnolio.lisa.security: the secret with which a user proves who he is (a login secret).
package com.calnolio.lisa.security;

public class AuthenticationData extends LoginSecret {

	public AuthenticationData(String value) {
		super(value);
	}
}
