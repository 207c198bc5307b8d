/*
 * Change event parameter naming the chosen authentication method as a free string. It is shown
 * under the German header "Authentifizierungsverfahren".
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class AuthenticationTypeParameter extends ChangeEventParameter {

	private final String type;

	public AuthenticationTypeParameter(String type) {
		super(1055);
		this.type = type;
	}

	@NotNull
	@Override
	public Data getColumnHeader() {
		return UIText.DE("Authentifizierungsverfahren");
	}

	@Override
	public Object getColumnKey() {
		return "authenticationType";
	}

	@Override
	public Object getValue() {
		return type;
	}

	@Override
	public boolean isObjectIDValue() {
		return false;
	}

	@Override
	protected String getPersistentValue() {
		// The method name is stored unchanged, so the constructor accepts the persisted text
		// directly.
		return type;
	}
}
