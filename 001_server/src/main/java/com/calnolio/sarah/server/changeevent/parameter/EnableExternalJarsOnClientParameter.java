/*
 * Passes the constant 1082 and either a BooleanChanged or a persisted string to
 * AbstractChangableCustomerProgramParameter; this class itself supplies only the German column
 * header and the column key.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class EnableExternalJarsOnClientParameter extends AbstractChangableCustomerProgramParameter {

	public EnableExternalJarsOnClientParameter(BooleanChanged changed) {
		super(1082, changed);
	}

	public EnableExternalJarsOnClientParameter(String persistentValue) {
		super(1082, persistentValue);
	}

	@NotNull
	@Override
	public Data getColumnHeader() {
		return UIText.DE("Client-seitig einbinden");
	}

	public Object getColumnKey() {
		return "enableExternalJarsOnClientKey";
	}
}
