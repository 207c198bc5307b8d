/*
 * Records a TLS on or off flag under superclass ID 1077. The flag is parsed from text, displayed
 * as a localized enabled or disabled text, and persisted as "true" or "false". Equality and
 * hashing depend only on the flag.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Parameter for starting SMTP conversation with STARTTLS
 */
public class UseStartTLSParameter extends ChangeEventParameter {

	private final boolean enabled;

	public UseStartTLSParameter(String enabled) {

		// Boolean.valueOf yields true only for "true" in any letter case, so "TRUE" means enabled
		// and "on" or null means disabled.
		this(Boolean.valueOf(enabled));
	}

	public UseStartTLSParameter(boolean enabled) {

		super(1077);
		this.enabled = enabled;
	}

	@Override
	public @NotNull Data getColumnHeader() {
		return UIText.DE("TLS benutzen");
	}

	public Object getColumnKey() {
		return "useStartTLSKey";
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
	 * Compares only the runtime class and the flag, so two instances with the same flag are equal
	 * whatever their parameter ID.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		UseStartTLSParameter that = (UseStartTLSParameter) o;
		return enabled == that.enabled;
	}

	@Override
	public int hashCode() {
		// Hashes only the flag, keeping the hash consistent with equals.
		return Objects.hash(enabled);
	}
}
