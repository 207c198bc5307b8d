// Stand-in for the maker's library com.calnolio.lisa.security: the secret with which backups are restored and stored (a login secret).
package com.calnolio.lisa.security;

public class SecuritySettings extends LoginSecret {

	public SecuritySettings(String value) {
		super(value);
	}
}
