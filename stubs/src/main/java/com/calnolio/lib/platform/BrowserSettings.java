// Stand-in for the maker's library com.calnolio.lib: BrowserSettings with the members the project calls, values held in memory.
package com.calnolio.lib.platform;

public class BrowserSettings {

	public boolean isProxyEnabled() {
		return false;
	}

	public boolean isAvailable() {
		return false;
	}

	public Object getProxyServer() {
		return null;
	}

	public Object getProxyPort() {
		return null;
	}

	public ln.base_data.Data getNoProxyHostsLabel() {
		return null;
	}
}
