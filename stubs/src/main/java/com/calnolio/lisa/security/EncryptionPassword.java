// Stand-in for the maker's library com.calnolio.lisa.security: a password chosen for encrypting a backup (a login secret).
package com.calnolio.lisa.security;

public class EncryptionPassword extends LoginSecret {

	public EncryptionPassword(String value) {
		super(value);
	}
}
