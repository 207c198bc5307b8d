// Stand-in for the maker's library com.calnolio.lisa.security: the secret of a security-relevant server call (a login secret).
package com.calnolio.lisa.security;

public class SecurityContext extends LoginSecret {

	public SecurityContext(String value) {
		super(value);
	}
}
