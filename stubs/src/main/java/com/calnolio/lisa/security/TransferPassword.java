// Stand-in for the maker's library com.calnolio.lisa.security: a password in the form sent to the server (its hash).
package com.calnolio.lisa.security;

public abstract class TransferPassword extends PasswordHash {

	protected TransferPassword(byte[] hash) {
		super(hash);
	}
}
