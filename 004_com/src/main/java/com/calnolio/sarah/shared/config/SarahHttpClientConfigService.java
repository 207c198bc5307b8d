/*
 * Supplies the HTTP client with its proxy settings and TLS setup. The key store path, its password
 * and the proxy settings are read from ProgramEnvironment.get() each time they are asked for, so
 * changes to that environment show up in later calls. A certificate that is not yet trusted is
 * shown to the user in a dialog when a UI is present, and is rejected otherwise.
 */
package com.calnolio.sarah.shared.config;

import com.calnolio.base.misc.ProxySettings;
import com.calnolio.file.FileSystemPath;
import com.calnolio.http.client.configuration.TlsConfiguration;
import com.calnolio.http.client.configuration.spi.HttpClientConfigService;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.web.client.TrustCertificateDialogCreator;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.program.ProgramEnvironment;

import java.awt.GraphicsEnvironment;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public class SarahHttpClientConfigService implements HttpClientConfigService {

	/**
	 * One TLS configuration object serves every caller; it keeps no state of its own.
	 */
	private final TlsConfiguration tlsConfig = new DefaultTlsConfiguration();
	
	@NotNull
	@Override
	public TlsConfiguration getTlsConfig() {
		return tlsConfig;
	}

	@NotNull
	@Override
	public ProxySettings getSwManagerProxySettings() {
		return ProgramEnvironment.get().hostProxySettings;
	}

	private static class DefaultTlsConfiguration implements TlsConfiguration {

		@NotNull
		@Override
		public Optional<FileSystemPath> getUserKeyStore() {
			return Optional.ofNullable(ProgramEnvironment.get().trustStorePath);
		}

		@NotNull
		@Override
		public TrustCertificateCallback getTrustCertificateCallback() {
			// With no display or no installed UIController, no one can answer a dialog, so every
			// certificate that reaches this callback is rejected.
			if (GraphicsEnvironment.isHeadless() || !UIController.isInstalled()) {
				return (certificate, uri) -> false;
			}

			return (certificate, uri) -> TrustCertificateDialogCreator.showDialog(
				UIController.getInstance().getCurrentUIContainer().getUIContext(), certificate,
				new HTTPHost(uri.getHost(), uri.getPort(), true)
			);
		}

		@NotNull
		@Override
		public KeyStorePasswordCallback getKeyStorePasswordCallback() {
			// The stored password is handed out only for the configured user key store. A request
			// for any other path, or the case where no trust store path is set, gives an empty
			// Optional; isFallback is not consulted.
			return (keyStorePath, isFallback) -> getUserKeyStore().filter(keyStorePath.toFileSystemPath()::equals).map(
				filePath -> ProgramEnvironment.get().trustStorePassword
			);
		}
	}

}
