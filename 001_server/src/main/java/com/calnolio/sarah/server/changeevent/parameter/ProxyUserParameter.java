/*
 * Wraps a proxy user name as a change event parameter with superclass ID 1054. The string is kept
 * as given and returned unchanged both for display by getValue and for storage by
 * getPersistentValue. The header text and column key are fixed constants.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * ProxyServer user parameters usage.
 */
public class ProxyUserParameter extends ChangeEventParameter {

	private final String proxyUser;

	public ProxyUserParameter(@NotNull String proxyUser) {

		super(1054);
		this.proxyUser = proxyUser;
	}

	@Override
	public @NotNull Data getColumnHeader() {
		return UIText.DE("Benutzer Proxy-Server");
	}

	public Object getColumnKey() {
		return "proxyUser";
	}

	@Override
	public Object getValue() {
		return proxyUser;
	}

	public boolean isObjectIDValue() {
		return false;
	}

	protected String getPersistentValue() {
		return proxyUser;
	}
}
