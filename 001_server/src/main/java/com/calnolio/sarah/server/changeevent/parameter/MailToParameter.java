/*
 * Records a recipient string as a change-event parameter under the constant 1065; the string is
 * stored as given and returned unchanged as both the displayed value and the persisted value.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class MailToParameter extends ChangeEventParameter {
	private final String recipient;


	public MailToParameter(String recipient) {
		super(1065);

		this.recipient = recipient;
	}

	@NotNull
	@Override
	public Data getColumnHeader() {
		return UIText.DE("Empfänger");
	}

	public Object getColumnKey() {
		return "mailToKey";
	}

	@Override
	public Object getValue() {
		return recipient;
	}

	public boolean isObjectIDValue() {
		return false;
	}

	protected String getPersistentValue() {
		return recipient;
	}
}
