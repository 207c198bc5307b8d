// Stand-in for the maker's library com.calnolio.lisa.security: a password in the form sent to the server.
package com.calnolio.lisa.security;

public interface TransferPassword {
}
