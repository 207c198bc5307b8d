/*
 * Change event parameter holding a JAAS login module file name. It is shown under the German
 * header "Datei" and persisted unchanged, so the stored text is also the displayed value.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class AuthenticationJAASLoginModuleFileParameter extends ChangeEventParameter {

	private final String fileName;

	public AuthenticationJAASLoginModuleFileParameter(String fileName) {
		super(1085);
		this.fileName = fileName;
	}

	@NotNull
	@Override
	public Data getColumnHeader() {
		return UIText.DE("Datei");
	}

	@Override
	public Object getColumnKey() {
		return "authenticationJAASLoginModuleFile";
	}

	@Override
	public Object getValue() {
		return fileName;
	}

	@Override
	public boolean isObjectIDValue() {
		return false;
	}

	@Override
	protected String getPersistentValue() {
		// Because the persisted text is the raw file name, passing it back to the constructor
		// restores the parameter.
		return fileName;
	}
}
