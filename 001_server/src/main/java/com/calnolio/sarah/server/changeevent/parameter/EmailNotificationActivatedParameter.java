/*
 * Records whether e-mail notification was switched on, as a change-event parameter under the
 * constant 1069; the flag is shown as German activated/deactivated text and persisted as "true" or
 * "false".
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class EmailNotificationActivatedParameter extends ChangeEventParameter {
	private final boolean activated;


	public EmailNotificationActivatedParameter(boolean activated) {
		super(1069);

		this.activated = activated;
	}

	public EmailNotificationActivatedParameter(String value) {
		super(1069);

		// Boolean.parseBoolean gives true only for "true" in any letter case, and false for null
		// or anything else, so a persisted value round-trips.
		this.activated = Boolean.parseBoolean(value);
	}

	@Override
	@NotNull
	public Data<?> getColumnHeader() {
		return UIText.DE("E-Mail-Benachrichtigung");
	}

	public Object getColumnKey() {
		return "criticalMemoryUsageMailKey";
	}

	@Override
	public Object getValue() {
		return activated ? UIText.DE("Aktiviert") : UIText.DE("Deaktiviert");
	}

	public boolean isObjectIDValue() {
		return false;
	}

	protected String getPersistentValue() {
		return String.valueOf(activated);
	}
}
