// Stand-in for the maker's library com.calnolio.lisa.security: a new password as it is sent to the server.
package com.calnolio.lisa.security;

public class PasswordData implements java.io.Serializable {

	private final Password password;

	public PasswordData(Password password) {
		this.password = password;
	}

	public Password getPassword() {
		return password;
	}
}
