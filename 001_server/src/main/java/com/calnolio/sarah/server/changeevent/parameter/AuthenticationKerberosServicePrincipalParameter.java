/*
 * Change event parameter holding a Kerberos service principal string. It is shown under "Service
 * Principal" and stored as is.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class AuthenticationKerberosServicePrincipalParameter extends ChangeEventParameter {

	private final String servicePrincipal;

	public AuthenticationKerberosServicePrincipalParameter(String servicePrincipal) {
		super(1058);
		this.servicePrincipal = servicePrincipal;
	}

	@NotNull
	@Override
	public Data getColumnHeader() {
		return UIText.DE("Service Principal");
	}

	@Override
	public Object getColumnKey() {
		return "authenticationKerberosServicePrincipal";
	}

	@Override
	public Object getValue() {
		return servicePrincipal;
	}

	@Override
	public boolean isObjectIDValue() {
		return false;
	}

	@Override
	protected String getPersistentValue() {
		// Display and persisted forms are the same string, so the constructor serves both for new
		// events and for rebuilding from storage.
		return servicePrincipal;
	}
}
