// Stand-in for the maker's library com.calnolio.lisa.security: a password as an administrator user is created with it.
package com.calnolio.lisa.security;

public interface PasswordCredential {
}
