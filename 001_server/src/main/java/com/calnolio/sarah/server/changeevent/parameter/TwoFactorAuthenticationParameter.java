/*
 * Records whether two-factor authentication is enabled, under superclass ID 1080. The flag is
 * shown as a localized enabled or disabled text and stored as "true" or "false".
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * 2FA enabled parameter.
 */
public class TwoFactorAuthenticationParameter extends ChangeEventParameter {

	private final boolean enabled;

	public TwoFactorAuthenticationParameter(String enabled) {

		// Any string other than "true" in any letter case, including null, becomes false.
		this(Boolean.valueOf(enabled));
	}

	public TwoFactorAuthenticationParameter(boolean enabled) {

		super(1080);
		this.enabled = enabled;
	}

	@Override
	public @NotNull Data getColumnHeader() {
		return UIName.DE("2-Faktor-Authentifizierung");
	}

	public Object getColumnKey() {
		return "twoFactorAuthenticationKey";
	}

	@Override
	public Object getValue() {
		return enabled ? UIText.DE("Aktiviert") : UIText.DE("Deaktiviert");
	}

	public boolean isObjectIDValue() {
		return false;
	}

	protected String getPersistentValue() {
		// Stores the flag as "true" or "false", which the String constructor reads back to the
		// same value.
		return Boolean.toString(enabled);
	}
}
