/*
 * Records an IP address string as a change-event parameter under the constant 1051. The string is
 * neither parsed nor checked, and the same value serves display and persistence, so a persisted
 * value can be passed back to the constructor unchanged.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class IPAddressParameter extends ChangeEventParameter {
	private final String address;

	public IPAddressParameter(String address) {
		super(1051);

		this.address = address;
	}

	@NotNull
	@Override
	public Data getColumnHeader() {
		return UIText.DE("IP-Adresse");
	}

	public Object getColumnKey() {
		return "ipAddressKey";
	}

	@Override
	public Object getValue() {
		return address;
	}

	public boolean isObjectIDValue() {
		return false;
	}

	protected String getPersistentValue() {
		return address;
	}
}
