/*
 * Change event parameter holding a Kerberos domain string. It is shown under the German header
 * "Domäne" and persisted unchanged, so the constructor also accepts the stored value.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class AuthenticationKerberosDomainParameter extends ChangeEventParameter {

	private final String domain;

	public AuthenticationKerberosDomainParameter(String domain) {
		super(1056);
		this.domain = domain;
	}

	@NotNull
	@Override
	public Data getColumnHeader() {
		return UIText.DE("Domäne");
	}

	@Override
	public Object getColumnKey() {
		return "authenticationKerberosDomain";
	}

	@Override
	public Object getValue() {
		return domain;
	}

	@Override
	public boolean isObjectIDValue() {
		return false;
	}

	@Override
	protected String getPersistentValue() {
		// The raw domain string is both the display value and the stored form.
		return domain;
	}
}
