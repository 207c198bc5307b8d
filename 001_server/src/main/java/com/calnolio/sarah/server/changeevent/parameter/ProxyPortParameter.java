/*
 * Records a proxy port under the constant 1053. Unlike PortParameter, the value stays a string
 * that is never parsed and is returned unchanged for display and persistence. It shares the "Port"
 * header but has its own column key.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class ProxyPortParameter extends ChangeEventParameter {
	private final String port;


	public ProxyPortParameter(@NotNull String port) {
		super(1053);

		this.port = port;
	}

	@NotNull
	@Override
	public Data getColumnHeader() {
		return UIText.DE("Port");
	}

	public Object getColumnKey() {
		return "proxyPort";
	}

	@Override
	public Object getValue() {
		return port;
	}

	public boolean isObjectIDValue() {
		return false;
	}

	protected String getPersistentValue() {
		return port;
	}
}
