/*
 * Change event parameter holding the Kerberos KDC server name as a string. It is displayed under
 * "KDC-Server" and stored without any conversion.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class AuthenticationKerberosKDCServerParameter extends ChangeEventParameter {

	private final String kdcServer;

	public AuthenticationKerberosKDCServerParameter(String kdcServer) {
		super(1057);
		this.kdcServer = kdcServer;
	}

	@NotNull
	@Override
	public Data getColumnHeader() {
		return UIText.DE("KDC-Server");
	}

	@Override
	public Object getColumnKey() {
		return "authenticationKerberosKDCServer";
	}

	@Override
	public Object getValue() {
		return kdcServer;
	}

	@Override
	public boolean isObjectIDValue() {
		return false;
	}

	@Override
	protected String getPersistentValue() {
		// Because no conversion is applied, the stored text can be passed directly to the
		// constructor to rebuild the parameter.
		return kdcServer;
	}
}
