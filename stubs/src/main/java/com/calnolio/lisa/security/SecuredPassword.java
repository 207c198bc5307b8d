// Stand-in for the maker's library com.calnolio.lisa.security: a new user's password, encoded for transport (the hash of the typed password).
package com.calnolio.lisa.security;

public class SecuredPassword extends TransferPassword {

	/** value: the hex text of the hash, as PasswordEncoding gives it. */
	public SecuredPassword(String value) {
		super(Hashing.unhex(value));
	}
}
