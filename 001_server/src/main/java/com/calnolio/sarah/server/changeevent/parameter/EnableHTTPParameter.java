/*
 * Records whether HTTP is switched on, as a change-event parameter under the constant 1071; the
 * flag is shown as German activated/deactivated text and persisted as "true" or "false".
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class EnableHTTPParameter extends ChangeEventParameter {
	private final boolean enabled;


	public EnableHTTPParameter(boolean enabled) {
		super(1071);

		this.enabled = enabled;
	}

	public EnableHTTPParameter(String persistantValue) {
		super(1071);

		this.enabled = parseEnabled(persistantValue);
	}

	@NotNull
	@Override
	public Data getColumnHeader() {
		return UIText.DE("HTTP aktivieren");
	}

	public Object getColumnKey() {
		return "enableHttpKey";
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
	 * false, so persisted values round-trip.
	 */
	private boolean parseEnabled(String enabled) {
		return Boolean.valueOf(enabled);
	}

	private UIText stateText(boolean enabled) {
		return enabled ? UIText.DE("Aktiviert") : UIText.DE("Deaktiviert");
	}
}
