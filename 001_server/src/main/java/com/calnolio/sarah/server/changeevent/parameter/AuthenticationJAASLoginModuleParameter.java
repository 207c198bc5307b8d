/*
 * Change event parameter holding the name of the selected JAAS login module. It is shown under the
 * header "LoginModule", and the same string is used for both display and storage.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * This ChangeEventParameter holds the selected JAAS login module.
 */
public class AuthenticationJAASLoginModuleParameter extends ChangeEventParameter {

	private final String loginModule;

	public AuthenticationJAASLoginModuleParameter(String loginModule) {
		super(1060);
		this.loginModule = loginModule;
	}

	@NotNull
	@Override
	public Data getColumnHeader() {
		return UIText.DE("LoginModule");
	}

	@Override
	public Object getColumnKey() {
		return "authenticationJAASLoginModule";
	}

	@Override
	public Object getValue() {
		return loginModule;
	}

	@Override
	public boolean isObjectIDValue() {
		return false;
	}

	@Override
	protected String getPersistentValue() {
		// Stored unchanged, so the persisted text can be passed straight back to the constructor;
		// a null module name is persisted as null.
		return loginModule;
	}
}
