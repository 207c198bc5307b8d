/*
 * Passes the constant 1081 and either a BooleanChanged or a persisted string to
 * AbstractChangableCustomerProgramParameter; this class itself supplies only the German column
 * header and the column key.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class EnableExternalJarsOnServerParameter extends AbstractChangableCustomerProgramParameter {

	public EnableExternalJarsOnServerParameter(BooleanChanged changed) {
		super(1081, changed);
	}

	public EnableExternalJarsOnServerParameter(String persistentValue) {
		super(1081, persistentValue);
	}

	@NotNull
	@Override
	public Data getColumnHeader() {
		return UIText.DE("Server-seitig einbinden");
	}

	public Object getColumnKey() {
		return "enableExternalJarsOnServerKey";
	}
}
