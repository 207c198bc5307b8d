/*
 * Records a login name with its numeric object ID as one change-event parameter under the constant
 * 1079; it is stored and persisted as one combined string.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

public class LoginNameWithOIDParameter extends ChangeEventParameter {
	private final String loginNameWithOid;

	private static final String oidSeparator = " ___with oid___ ";

	public LoginNameWithOIDParameter(String loginName, long oid) {
		super(1079);

		// Login name admin with oid 42 gives "admin ___with oid___ 42".
		this.loginNameWithOid = loginName + oidSeparator + oid;
	}

	public LoginNameWithOIDParameter(String loginNameWithOid) {
		super(1079);

		this.loginNameWithOid = loginNameWithOid;
	}

	@NotNull
	@Override
	public Data getColumnHeader() {
		return UIText.DE("Benutzername Acme Desktop");
	}

	public Object getColumnKey() {
		return "loginNameWithParameterKey";
	}

	@Override
	public Object getValue() {
		// The example above is displayed as "admin (OID: 42)"; a stored string without the
		// separator makes values[1] out of bounds.
		String[] values = loginNameWithOid.split(oidSeparator);
		return UIText.textDE("%1 (OID: %2)")
			.param("%1", (Data)Name.valueOf(values[0]))
			.param("%2", (Data)Name.valueOf(values[1]))
			.build();
	}


	public boolean isObjectIDValue() {
		return false;
	}

	protected String getPersistentValue() {
		return loginNameWithOid;
	}
}
