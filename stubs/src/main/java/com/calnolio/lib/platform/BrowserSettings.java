// Stand-in for the maker's library com.calnolio.lib: the proxy settings of the platform, read from the JVM's proxy selector and its http.* properties.
package com.calnolio.lib.platform;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;

import ln.base_data.i18n.UIText;

public class BrowserSettings implements Serializable {

	private final String proxyServer;
	private final Integer proxyPort;
	private final String noProxyHosts;

	BrowserSettings(String proxyServer, Integer proxyPort, String noProxyHosts) {
		this.proxyServer = proxyServer;
		this.proxyPort = proxyPort;
		this.noProxyHosts = noProxyHosts;
	}

	/** The proxy that the JVM would take for an outside web address, and the hosts it leaves out. */
	static BrowserSettings fromJVM() {
		ProxySelector selector = ProxySelector.getDefault();
		if (selector != null) {
			for (Proxy proxy : selector.select(URI.create("http://outside.invalid/"))) {
				if (proxy.type() == Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress) {
					InetSocketAddress a = (InetSocketAddress) proxy.address();
					return new BrowserSettings(a.getHostString(), a.getPort(), System.getProperty("http.nonProxyHosts"));
				}
			}
		}
		return new BrowserSettings(null, null, null);
	}

	public boolean isProxyEnabled() {
		return proxyServer != null;
	}

	/** The JVM's settings can always be read. */
	public boolean isAvailable() {
		return true;
	}

	public Object getProxyServer() {
		return proxyServer;
	}

	public Object getProxyPort() {
		return proxyPort;
	}

	public ln.base_data.Data getNoProxyHostsLabel() {
		return noProxyHosts == null || noProxyHosts.isEmpty() ? UIText.NIL : UIText.GLOBAL(noProxyHosts);
	}
}
