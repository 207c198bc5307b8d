/*
 * Records whether additional program libraries are switched on, as a change-event parameter under
 * the constant 1073; the flag is shown as German activated/deactivated text and persisted as
 * "true" or "false".
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class EnableExternalJarsParameter extends ChangeEventParameter {
	private final boolean enabled;


	public EnableExternalJarsParameter(boolean enabled) {
		super(1073);

		this.enabled = enabled;
	}

	public EnableExternalJarsParameter(String persistentValue) {
		super(1073);

		this.enabled = parseEnabled(persistentValue);
	}

	@NotNull
	@Override
	public Data getColumnHeader() {
		return UIText.DE("Zusätzliche Programmbibliotheken einbinden");
	}

	public Object getColumnKey() {
		return "enableExternalJarsKey";
	}

	@Override
	public Object getValue() {
		return stateText(enabled);
	}

	public boolean isObjectIDValue() {
		return false;
	}

	protected String getPersistentValue() {
		return String.valueOf(enabled);
	}

	/**
	 * Boolean.valueOf yields true only for "true", ignoring case; null or any other string yields
	 * false, and the Boolean result is unboxed.
	 */
	private boolean parseEnabled(String enabled) {
		return Boolean.valueOf(enabled);
	}

	private UIText stateText(boolean enabled) {
		return enabled ? UIText.DE("Aktiviert") : UIText.DE("Deaktiviert");
	}
}
