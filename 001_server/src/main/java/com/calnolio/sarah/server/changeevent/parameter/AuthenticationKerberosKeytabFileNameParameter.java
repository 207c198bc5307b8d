/*
 * Change event parameter holding the name of a Kerberos keytab file. It is displayed under the
 * German header "Keytab-Datei" and stored as the same plain string.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class AuthenticationKerberosKeytabFileNameParameter extends ChangeEventParameter {

	private final String keytabFileName;

	public AuthenticationKerberosKeytabFileNameParameter(String keytabFileName) {
		super(1059);
		this.keytabFileName = keytabFileName;
	}

	@NotNull
	@Override
	public Data getColumnHeader() {
		return UIText.DE("Keytab-Datei");
	}

	@Override
	public Object getColumnKey() {
		return "authenticationKerberosKeytabFileName";
	}

	@Override
	public Object getValue() {
		return this.keytabFileName;
	}

	@Override
	public boolean isObjectIDValue() {
		return false;
	}

	@Override
	protected String getPersistentValue() {
		// The persisted text equals the file name given to the constructor, so that constructor
		// rebuilds the parameter from storage too.
		return this.keytabFileName;
	}
}
