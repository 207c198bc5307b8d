/*
 * Records whether a server requires authentication, as a change-event parameter under the constant
 * 1076; the flag is shown as German activated/deactivated text and persisted as "true" or "false".
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class NeedsAuthenticationParameter extends ChangeEventParameter {
	private final boolean needsAuthentication;


	public NeedsAuthenticationParameter(String needsAuthentication) {
		// Boolean.valueOf returns a Boolean, so overload resolution picks the boolean constructor
		// by unboxing rather than this one; null or any text other than "true" gives false.
		this(Boolean.valueOf(needsAuthentication));
	}

	public NeedsAuthenticationParameter(boolean needsAuthentication) {
		super(1076);

		this.needsAuthentication = needsAuthentication;
	}

	@NotNull
	@Override
	public Data getColumnHeader() {
		return UIText.DE("Server erfordert Authentifizierung");
	}

	public Object getColumnKey() {
		return "needsAuthenticationKey";
	}

	@Override
	public Object getValue() {
		return needsAuthentication ? UIText.DE("Aktiviert") : UIText.DE("Deaktiviert");
	}

	public boolean isObjectIDValue() {
		return false;
	}

	protected String getPersistentValue() {
		return Boolean.toString(needsAuthentication);
	}

	/**
	 * Equality and the hash depend only on the flag and the exact class, so all instances with the
	 * same setting compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		NeedsAuthenticationParameter that = (NeedsAuthenticationParameter) o;
		return needsAuthentication == that.needsAuthentication;
	}

	@Override
	public int hashCode() {
		return Objects.hash(needsAuthentication);
	}
}
