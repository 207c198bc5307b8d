/*
 * Change event parameter recording whether the server ports are bound to a specific IP address.
 * The flag is persisted as "true" or "false", and the String constructor parses it back. It is
 * displayed in German as activated or deactivated.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Holds whether the server ports are bound to a specific IP address.
 */
public class BindingPortToIPParameter extends ChangeEventParameter {

	private final boolean bindToIP;

	public BindingPortToIPParameter(boolean isEnabled) {
		super(1070);
		this.bindToIP = isEnabled;
	}

	public BindingPortToIPParameter(String persistentValue) {
		super(1070);
		// Boolean.valueOf yields true only for "true" in any letter case; anything else, including
		// null, gives false, so "TRUE" becomes true and "yes" becomes false.
		this.bindToIP = parseFlag(persistentValue);
	}

	@NotNull
	@Override
	public Data getColumnHeader() {
		return UIText.DE("Ports an bestimmte IP-Adresse binden");
	}

	@Override
	public Object getColumnKey() {
		return "bindingPortToIPKey";
	}

	@Override
	public Object getValue() {
		return describeBindToIP(bindToIP);
	}

	@Override
	public boolean isObjectIDValue() {
		return false;
	}

	@Override
	protected String getPersistentValue() {
		// String.valueOf writes exactly "true" or "false", which parseFlag reads back to the same
		// flag.
		return String.valueOf(bindToIP);
	}

	private boolean parseFlag(String persistentValue) {
		return Boolean.valueOf(persistentValue);
	}

	private UIText describeBindToIP(boolean bindToIP) {
		// Shows "Aktiviert" when the ports are bound and "Deaktiviert" otherwise.
		return bindToIP ? UIText.DE("Aktiviert") : UIText.DE("Deaktiviert");
	}
}
