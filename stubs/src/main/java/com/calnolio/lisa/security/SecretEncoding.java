// Stand-in for the maker's library com.calnolio.lisa.security: how a secret is encoded before it is stored.
package com.calnolio.lisa.security;

public enum SecretEncoding {
	DEFAULT
}
