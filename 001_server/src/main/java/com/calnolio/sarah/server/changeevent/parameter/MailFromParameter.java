/*
 * Records a sender string as a change-event parameter under the constant 1050, returned unchanged
 * for both display and persistence.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class MailFromParameter extends ChangeEventParameter {
	private final String sender;


	public MailFromParameter(String sender) {
		super(1050);

		this.sender = sender;
	}

	@NotNull
	@Override
	public Data getColumnHeader() {
		return UIText.DE("Absender");
	}

	public Object getColumnKey() {
		return "mailFromKey";
	}

	@Override
	public Object getValue() {
		return sender;
	}

	public boolean isObjectIDValue() {
		return false;
	}

	protected String getPersistentValue() {
		return sender;
	}

	/**
	 * Instances are equal when their senders are equal, nulls included, and only for the exact
	 * same class; hashCode uses the same field, so the two stay consistent.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		MailFromParameter that = (MailFromParameter) o;
		return Objects.equals(sender, that.sender);
	}

	@Override
	public int hashCode() {
		return Objects.hash(sender);
	}
}
