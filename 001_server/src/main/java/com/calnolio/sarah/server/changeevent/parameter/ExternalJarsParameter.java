/*
 * Records the name of one library as a change-event parameter under the constant 1074; the string
 * is kept as given, without parsing, and returned unchanged for both display and persistence.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class ExternalJarsParameter extends ChangeEventParameter {
	private final String jar;


	public ExternalJarsParameter(String jar) {
		super(1074);

		this.jar = jar;
	}

	@NotNull
	@Override
	public Data getColumnHeader() {
		return UIText.DE("Bibliothek");
	}

	public Object getColumnKey() {
		return "externalJarsKey";
	}

	@Override
	public Object getValue() {
		return jar;
	}

	public boolean isObjectIDValue() {
		return false;
	}

	protected String getPersistentValue() {
		return jar;
	}
}
