// Stand-in for the maker's library com.calnolio.http_server: the key store with the certificate of a TLS port.
package com.calnolio.http_server;

import java.security.KeyStore;

public final class CertificateStore {

	private final KeyStore keyStore;

	private CertificateStore(KeyStore keyStore) {
		this.keyStore = keyStore;
	}

	public static CertificateStore of(KeyStore keyStore) {
		return new CertificateStore(keyStore);
	}

	public KeyStore keyStore() {
		return keyStore;
	}
}
