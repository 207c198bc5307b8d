/*
 * Records whether a password has expired, as a change-event parameter under the constant 1083,
 * persisted through Boolean.toString as "true" or "false".
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class ExpiredPasswordParameter extends ChangeEventParameter {
	private final boolean expired;


	public ExpiredPasswordParameter(boolean expired) {
		super(1083);

		this.expired = expired;
	}

	public ExpiredPasswordParameter(String persistentValue) {
		super(1083);

		this.expired = parseExpired(persistentValue);
	}

	@NotNull
	@Override
	public Data getColumnHeader() {
		return UIText.DE("Kennwort ist abgelaufen");
	}

	public Object getColumnKey() {
		return "expiredPasswordKey";
	}

	@Override
	public Object getValue() {
		return stateText(expired);
	}

	public boolean isObjectIDValue() {
		return false;
	}

	protected String getPersistentValue() {
		return Boolean.toString(expired);
	}

	/**
	 * Returns a Boolean that is unboxed into the field; only "true" in any letter case parses as
	 * true, and null or other text gives false.
	 */
	private Boolean parseExpired(String expired) {
		return Boolean.valueOf(expired);
	}

	/**
	 * True is shown as the German "Aktiviert" text, false as "Deaktiviert".
	 */
	private UIText stateText(boolean expired) {
		return expired ? UIText.DE("Aktiviert") : UIText.DE("Deaktiviert");
	}
}
