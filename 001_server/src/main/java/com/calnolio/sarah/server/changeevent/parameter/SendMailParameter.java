/*
 * Records whether sending mail is enabled, under superclass ID 1075. A text input is parsed to a
 * boolean, shown as a localized enabled or disabled text, and stored as "true" or "false".
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * SMTP Send mail usage enabled parameter.
 */
public class SendMailParameter extends ChangeEventParameter {

	private final boolean enabled;

	public SendMailParameter(String enabled) {

		// Boolean.valueOf returns true only for "true" in any letter case. Null, "yes" or "1" all
		// give false rather than an error.
		this(Boolean.valueOf(enabled));
	}

	public SendMailParameter(boolean enabled) {

		super(1075);
		this.enabled = enabled;
	}

	@Override
	public @NotNull Data getColumnHeader() {
		return UIText.DE("Senden von E-Mails");
	}

	public Object getColumnKey() {
		return "sendMailKey";
	}

	@Override
	public Object getValue() {
		return enabled ? UIText.DE("Aktiviert") : UIText.DE("Deaktiviert");
	}

	public boolean isObjectIDValue() {
		return false;
	}

	protected String getPersistentValue() {
		return Boolean.toString(enabled);
	}

	/**
	 * Two instances are equal only when they have the same runtime class and the same flag; the
	 * parameter ID is not compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		SendMailParameter that = (SendMailParameter) o;
		return enabled == that.enabled;
	}

	@Override
	public int hashCode() {
		// Hashes only the flag, which matches what equals compares.
		return Objects.hash(enabled);
	}
}
