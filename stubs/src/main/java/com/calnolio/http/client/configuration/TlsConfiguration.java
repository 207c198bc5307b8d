// Stand-in for the maker's library com.calnolio.http: TlsConfiguration, kept in memory.
package com.calnolio.http.client.configuration;

public interface TlsConfiguration {

	java.util.Optional<com.calnolio.file.FileSystemPath> getUserKeyStore();

	Object getTrustCertificateCallback();

	Object getKeyStorePasswordCallback();
}
