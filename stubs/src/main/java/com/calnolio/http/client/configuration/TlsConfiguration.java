// Stand-in for the maker's library com.calnolio.http: the TLS settings of the HTTP client: the user's key store, asking whether to trust a certificate, the key store password.
package com.calnolio.http.client.configuration;

import java.net.URI;
import java.security.cert.Certificate;
import java.util.Optional;

import com.calnolio.base.crypto.Password;
import com.calnolio.file.FileSystemPath;

public interface TlsConfiguration {

	/** Asked whether an unknown server certificate shall be trusted. */
	@FunctionalInterface
	interface TrustCertificateCallback {

		boolean trust(Certificate certificate, URI uri);
	}

	/** Gives the password of a key store, if known. */
	@FunctionalInterface
	interface KeyStorePasswordCallback {

		Optional<Password> getPassword(FileSystemPath keyStorePath, boolean isFallback);
	}

	Optional<FileSystemPath> getUserKeyStore();

	TrustCertificateCallback getTrustCertificateCallback();

	KeyStorePasswordCallback getKeyStorePasswordCallback();
}
