/*
 * Wraps a proxy server string as a change event parameter. The constructor fixes superclass ID
 * 1052, and the same string is returned unchanged for display by getValue and for storage by
 * getPersistentValue. The header text and column key are constants that never depend on the value.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Proxy server parameter usage.
 */
public class ProxyServerParameter extends ChangeEventParameter {

	private final String proxyServer;

	public ProxyServerParameter(@NotNull String smtpServer) {

		super(1052);
		this.proxyServer = smtpServer;
	}

	@Override
	public @NotNull Data getColumnHeader() {
		return UIText.DE("Proxy-Einstellungen");
	}

	public Object getColumnKey() {
		return "proxyServer";
	}

	@Override
	public Object getValue() {
		return proxyServer;
	}

	public boolean isObjectIDValue() {
		return false;
	}

	protected String getPersistentValue() {
		return proxyServer;
	}
}
