/*
 * Change event parameter holding a UIText with a JAAS parameter name and its value. The text is
 * displayed as is and persisted as XML through Encodings. The String constructor decodes that XML
 * back into the text, so the two constructors mirror getPersistentValue.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_encode.Encodings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This ChangeEventParameter holds a JAAS parameter name and its value as text,
 * persisted as XML.
 */
public class AuthenticationJAASParameter extends ChangeEventParameter {

	private final UIText text;

	public AuthenticationJAASParameter(@NotNull UIText text) {
		super(1061);
		this.text = text;
	}

	public AuthenticationJAASParameter(@Nullable String persistentValue) {
		super(1061);
		// The decoded object is cast, so XML that decodes to something other than a UIText fails
		// with ClassCastException.
		this.text = (UIText)Encodings.decodeFromXML(persistentValue);
	}

	@NotNull
	@Override
	public Data getColumnHeader() {
		return UIText.DE("Parameter und Wert");
	}

	@Override
	public Object getColumnKey() {
		return "authenticationJAASAddedParameter";
	}

	@Override
	public Object getValue() {
		return this.text;
	}

	@Override
	public boolean isObjectIDValue() {
		return false;
	}

	@Override
	protected String getPersistentValue() {
		return Encodings.encodeToXML(this.text);
	}
}
