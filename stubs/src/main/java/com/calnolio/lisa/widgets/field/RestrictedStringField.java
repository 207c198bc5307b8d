// Stand-in for the maker's library com.calnolio.lisa.widgets.field: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.field;

public class RestrictedStringField  {

	/** Accepts or refuses each typed character. */
	public interface Validator extends StringField.Validator {
	}
}
