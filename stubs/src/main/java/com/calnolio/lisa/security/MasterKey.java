// Stand-in for the maker's library com.calnolio.lisa.security: the key a backup is encrypted with (a login secret).
package com.calnolio.lisa.security;

public class MasterKey extends LoginSecret {

	public MasterKey(String value) {
		super(value);
	}
}
