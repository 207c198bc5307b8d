// Stand-in for the maker's library com.calnolio.lisa.security: a secret in the older (salted MD5) transport form.
package com.calnolio.lisa.security;

public interface LegacyCipherResult extends CipherResult {
}
