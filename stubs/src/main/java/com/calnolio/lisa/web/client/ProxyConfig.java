// Stand-in for the maker's library com.calnolio.lisa.web: how HTTP connections go through a proxy (mode, host, port, authentication).
package com.calnolio.lisa.web.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;

import com.calnolio.base.misc.ProxySettings;
import com.calnolio.lib.platform.BrowserSettings;
import com.calnolio.program.ProgramEnvironment;
import ln.base_data.i18n.UIText;
import ln.xml.LNElement;

public class ProxyConfig implements java.io.Serializable {

	public static final byte MODE_NO_PROXY = 1;
	public static final byte MODE_MANUAL = 2;
	public static final byte MODE_BROWSER = 3;
	public static final byte MODE_SOFTWARE_MANAGER = 4;

	private final byte useMode;
	private final String manualProxyHost;
	private final int manualProxyPort;
	private final boolean useProxyAuthentication;
	private final String userName;
	private final byte[] passwordCipher;

	public ProxyConfig() {
		this(MODE_NO_PROXY, null, 0, false, null, null);
	}

	public ProxyConfig(byte useMode, String manualProxyHost, int manualProxyPort, boolean useProxyAuthentication, String userName) {
		this(useMode, manualProxyHost, manualProxyPort, useProxyAuthentication, userName, null);
	}

	public ProxyConfig(byte useMode, String manualProxyHost, int manualProxyPort, boolean useProxyAuthentication, String userName,
			byte[] passwordCipher) {
		this.useMode = useMode;
		this.manualProxyHost = manualProxyHost;
		this.manualProxyPort = manualProxyPort;
		this.useProxyAuthentication = useProxyAuthentication;
		this.userName = userName;
		this.passwordCipher = passwordCipher == null ? null : passwordCipher.clone();
	}

	/** Reads the form written by getXMLElement. */
	public ProxyConfig(LNElement e) throws java.io.IOException {
		this(e.getAttribute("useMode") == null ? MODE_NO_PROXY : (byte) parse(e.getAttribute("useMode")), e.getAttribute("host"),
				e.getAttribute("port") == null ? 0 : parse(e.getAttribute("port")),
				Boolean.parseBoolean(e.getAttribute("useProxyAuthentication")), e.getAttribute("userName"), null);
	}

	private static int parse(String number) throws java.io.IOException {
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException ex) {
			throw new java.io.IOException("malformed proxy config: " + number, ex);
		}
	}

	/** The proxy of the software manager (system properties https.proxyHost/https.proxyPort), else none. */
	public static ProxyConfig getSoftwareManagerProxy() {
		String host = System.getProperty("https.proxyHost", System.getProperty("http.proxyHost"));
		if (host == null || host.isEmpty()) {
			return new ProxyConfig();
		}
		int port = Integer.parseInt(System.getProperty("https.proxyPort", System.getProperty("http.proxyPort", "8080")));
		return new ProxyConfig(MODE_MANUAL, host, port, false, null, null);
	}

	public static ProxyConfig initByProgramEnvironment(ProgramEnvironment environment) {
		return getSoftwareManagerProxy();
	}

	public byte getUseMode() {
		return useMode;
	}

	public String getManualProxyHost() {
		return manualProxyHost;
	}

	public int getManualProxyPort() {
		return manualProxyPort;
	}

	public boolean isUseProxyAuthentication() {
		return useProxyAuthentication;
	}

	public String getUserName() {
		return userName;
	}

	public byte[] getPasswordCipher() {
		return passwordCipher == null ? null : passwordCipher.clone();
	}

	public String getPassword() {
		return passwordCipher == null ? null : new String(passwordCipher, StandardCharsets.UTF_8);
	}

	/** A manual config with the browser's proxy server and port. */
	public ProxyConfig applyBrowserSettings(BrowserSettings settings) {
		Object host = settings.getProxyServer();
		Object port = settings.getProxyPort();
		return new ProxyConfig(MODE_MANUAL, host == null ? null : host.toString(), port == null ? 0 : Integer.parseInt(port.toString()),
				useProxyAuthentication, userName, passwordCipher);
	}

	public void validate() throws IOException {
		if (useMode == MODE_MANUAL && (manualProxyHost == null || manualProxyHost.trim().isEmpty())) {
			throw new IOException("Bitte geben Sie einen Proxy-Server an!");
		}
		if (useMode == MODE_MANUAL && (manualProxyPort <= 0 || manualProxyPort > 65535)) {
			throw new IOException("Der angegebene Proxy-Port '" + manualProxyPort + "' ist ungültig!");
		}
	}

	public ProxySettings toProxySettings() {
		ProxyConfig effective = useMode == MODE_SOFTWARE_MANAGER ? getSoftwareManagerProxy() : this;
		if (effective.useMode == MODE_BROWSER) {
			return ProxySettings.of(ProxySettings.Type.SYSTEM_PROXY, null, null, null, false);
		}
		if (effective.useMode != MODE_MANUAL) {
			return ProxySettings.NO_PROXY;
		}
		return ProxySettings.of(ProxySettings.Type.MANUAL_PROXY, effective.manualProxyHost, effective.manualProxyPort,
				effective.useProxyAuthentication ? effective.userName : null, effective.useProxyAuthentication);
	}

	public UIText getProxyConfigLabel() {
		switch (useMode) {
			case MODE_MANUAL:
				return UIText.DE("Proxy " + manualProxyHost + ":" + manualProxyPort);
			case MODE_BROWSER:
				return UIText.DE("Proxy-Einstellungen des Browsers");
			case MODE_SOFTWARE_MANAGER:
				return UIText.DE("Proxy-Einstellungen des Software-Managers");
			default:
				return UIText.DE("Kein Proxy");
		}
	}

	public LNElement getXMLElement(String name) {
		LNElement e = new LNElement(name);
		e.setAttribute("useMode", Byte.toString(useMode));
		if (manualProxyHost != null) {
			e.setAttribute("host", manualProxyHost);
		}
		e.setAttribute("port", Integer.toString(manualProxyPort));
		e.setAttribute("useProxyAuthentication", Boolean.toString(useProxyAuthentication));
		if (userName != null) {
			e.setAttribute("userName", userName);
		}
		return e;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ProxyConfig)) {
			return false;
		}
		ProxyConfig p = (ProxyConfig) o;
		return useMode == p.useMode && manualProxyPort == p.manualProxyPort && useProxyAuthentication == p.useProxyAuthentication
				&& Objects.equals(manualProxyHost, p.manualProxyHost) && Objects.equals(userName, p.userName)
				&& Arrays.equals(passwordCipher, p.passwordCipher);
	}

	@Override
	public int hashCode() {
		return Objects.hash(useMode, manualProxyHost, manualProxyPort, useProxyAuthentication, userName);
	}
}
