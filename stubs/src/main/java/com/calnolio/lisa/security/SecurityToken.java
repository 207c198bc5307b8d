// Stand-in for the maker's library com.calnolio.lisa.security: a token that stands for an identity in server calls; usable as a login secret.
package com.calnolio.lisa.security;

public class SecurityToken extends LoginSecret {

	private final String name;

	public SecurityToken(String name) {
		super(Hashing.hex(Hashing.sha256(Hashing.bytes(name))));
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
