// Stand-in for the maker's library com.calnolio.lisa.security: a password as an administrator user is created with it.
package com.calnolio.lisa.security;

public abstract class PasswordCredential extends Password {

	/** The characters the credential is made of (for an encoded password, its encoded form). */
	protected PasswordCredential(char[] chars) {
		super(chars);
	}
}
